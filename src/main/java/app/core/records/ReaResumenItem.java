/*
 * Holds one fiscal summary row. Each amount comes both as display text and as a double, next to
 * the titles for base, IVA and total and the unit.
 */
package app.core.records;

/**
 * One row of the fiscal summary (ReaResumenActivity).
 */
public class ReaResumenItem {

    public String code;
    public String type;
    public String fullName;
    public String baseText;
    public String ivaText;
    public String totalText;
    public double baseValue;
    public double ivaValue;
    public double totalValue;
    public String titleBase;
    public String titleIva;
    public String titleTotal;
    public String unit;

}
