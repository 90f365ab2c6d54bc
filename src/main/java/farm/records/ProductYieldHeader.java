package farm.records;

/**
 * The header of one product's yield. Fields default to empty strings, never null.
 */
public class ProductYieldHeader {

    public String total = "";
    public String measure = "";
    public String amount = "";
    public String farm = "";
    public String yieldQuantity = "";
    public String euroYield = "";
    public String startDate = "";
    public String endDate = "";

}
