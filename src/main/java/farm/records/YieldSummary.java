/*
 * Holds one product's yield figures for a finca in public fields, with most amounts kept twice:
 * once as display text and once as a number.
 */
package farm.records;

/**
 * One product yield of a finca. Texts default to empty strings, never null.
 */
public class YieldSummary {

    public String id = "";
    public String cropId = "";
    public String code = "";
    public String product = "";
    public String image = "";
    public String farm = "";
    public String area = "";
    public String startDate = "";
    public String endDate = "";
    public String date = "";
    public String unit = "";
    /**
     * Each Text field is set separately from its Value field, and nothing keeps the two in step.
     * The doubles start at 0.0 until they are assigned.
     */
    public String yieldKgText = "";
    public double yieldKgValue;
    public String yieldEurosText = "";
    public double yieldEurosValue;
    public String totalQuantityText = "";
    public double totalQuantityValue;
    public String amountText = "";
    public double amountValue;

}
