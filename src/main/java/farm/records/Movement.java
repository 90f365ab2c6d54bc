package farm.records;

/**
 * One member's forecast for a day. Fields default to empty strings, never null.
 */
public class Movement {

    public String nombreProveedor = "";
    public String codigoProveedor = "";
    public String idProveedor = "";
    public String fecha = "";
    public String unidadesMedida = "";
    public String cantidad = "";

}
