/*
 * Holds one supplies invoice as strings: its id, code, provider, date, status with its code and
 * date, the amount pending and the total.
 */
package app.core.records;

/**
 * One supplies invoice (FacturasSuministrosResumenActivity).
 */
public class FacturaSuministro {

    public String idFactura;
    public String codigo;
    public String proveedor;
    public String fecha;
    public String fechaEstado;
    public String codigoEstado;
    public String pendienteCobro;
    public String estado;
    public String importe;

}
