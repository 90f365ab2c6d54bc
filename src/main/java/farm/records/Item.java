package farm.records;

/**
 * One pending day (FichajesPendientesResumenActivity): its date, day and the pending date sent to
 * the detail query.
 */
public class Item {

    public String fecha;
    public String dia;
    public String fechaPendiente;

}
