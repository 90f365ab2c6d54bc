package farm.records;

/**
 * One product of the classification summary. Texts default to empty strings, never null.
 */
public class ClasificacionResumen {

    public String idArticulo = "";
    public String producto = "";
    public String precioTexto = "";
    public double precioValor;
    public String unidadMedida = "";
    public String imagen = "";
    public String facturadoTexto = "";
    public String sinFacturarTexto = "";
    public String cantidadTotalTexto = "";
    public String precioMedioTexto = "";
    public double precioMedioValor;

}
