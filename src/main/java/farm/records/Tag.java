package farm.records;

/**
 * Weekly total of the pending-invoicing list (PendienteFacturarResumenActivity): id holds the week,
 * label the measure and color the quantity text.
 */
public class Tag {

    public String id;
    public String label;
    public String color;

}
