package farm.records;

/**
 * One week of a product's guide prices: pd/ph are the from/to prices of the first (part1) and
 * second (part2) range. Fields default to empty strings, never null.
 */
public class PriceWeekItem {

    public String titulo = "";
    public String semanas = "";
    public String pd_part1 = "";
    public String ph_part1 = "";
    public String pd_part2 = "";
    public String ph_part2 = "";

}
