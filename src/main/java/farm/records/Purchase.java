package farm.records;

/**
 * One period row of a product's yield. Texts default to empty strings, never null.
 */
public class Purchase {

    public String period = "";
    public String totalQuantityText = "";
    public String measure = "";
    public String averagePriceText = "";
    public double averagePriceValue;

}
