package farm.records;

/**
 * One document of the payments and collections detail (PagosCobrosDetalleActivity): its customer
 * code, date, series, amount, pending value and pending text.
 */
public class Product {

    public String clienteCodigo;
    public String fecha;
    public String serie;
    public String importe;
    public double pendienteValor;
    public String pendienteTexto;

}
