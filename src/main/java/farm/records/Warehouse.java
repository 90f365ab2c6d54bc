package farm.records;

/**
 * One fuel-station supply (SuministrosGasolineraResumenActivity): its number, supplier, date and
 * total text.
 */
public class Warehouse {

    public String numero;
    public String proveedor;
    public String fecha;
    public String totalTexto;

}
