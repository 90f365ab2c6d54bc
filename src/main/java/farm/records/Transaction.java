package farm.records;

/**
 * One payment or collection of a member (PagosCobrosSocioActivity): its provider name, TipoValor,
 * TipoTexto, category, query reference, amount text and value, and date.
 */
public class Transaction {

    public String proveedorNombre;
    public String tipoValor;
    public String tipoTexto;
    public String categoria;
    public String referencia;
    public String importeTexto;
    public double importeValor;
    public String fecha;

}
