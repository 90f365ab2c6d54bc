package app.core.records;

/**
 * One delivery note of a supplies invoice (FacturasSuministrosDetalleActivity, SuministrosAdapter).
 */
public class AlbaranResumen {

    public String id;
    public String fecha;
    public String serie;
    public String numero;
    public String importe;
    public String proveedor;

}
