package app.core.records;

/**
 * One product pending invoicing (PendienteFacturarResumenActivity); week holds the week number.
 */
public class PendingItem {

    public String week;
    public String product;
    public String measure;
    public String image;
    public String quantity;

}
