package farm.records;

/**
 * One delivery note: the supplies summary (SuministrosResumenActivity) fills id, fecha, proveedor,
 * numero and total; the association notes (AlbaranesAsociacionesDetalleActivity) fill serie,
 * numero, fecha and cantidad, the amount their adapter shows.
 */
public class Albaran {

    public String id;
    public String serie;
    public String numero;
    public String fecha;
    public String cantidad;
    public String proveedor;
    public String total;

}
