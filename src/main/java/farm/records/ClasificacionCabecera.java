package farm.records;

/**
 * One header card of the classification summary. Fields default to empty strings, never null.
 */
public class ClasificacionCabecera {

    public String fechaHasta = "";
    public String noFacturado = "";
    public String facturado = "";
    public String total = "";
    public String importe = "";
    public String unidadMedida = "";

}
