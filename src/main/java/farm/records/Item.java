package farm.records;

/**
 * One pending day (FichajesPendientesResumenActivity): code holds the date, name the day and unit
 * the pending date sent to the detail query.
 */
public class Item {

    public String code;
    public String name;
    public String unit;

}
