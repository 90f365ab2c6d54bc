package farm.records;

/**
 * One product of the guide prices summary: pd/ph are the from/to prices of the first (part1) and
 * second (part2) range. Fields default to empty strings, never null.
 */
public class PriceSummaryItem {

    public String titulo = "";
    public String producto = "";
    public String imageUrl = "";
    public String idproducto = "";
    public String pd_part1 = "";
    public String ph_part1 = "";
    public String pd_part2 = "";
    public String ph_part2 = "";

}
