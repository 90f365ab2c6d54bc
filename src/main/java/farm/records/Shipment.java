package farm.records;

/**
 * One member of the payments and collections summary (PagosCobrosResumenActivity): its provider id
 * and name, the collections total as text and number, the payments total as text and number, and
 * its identifier.
 */
public class Shipment {

    public String proveedorId;
    public String proveedorNombre;
    public String cobroTexto;
    public double cobroValor;
    public String pagoTexto;
    public double pagoValor;
    public String identificador;

}
