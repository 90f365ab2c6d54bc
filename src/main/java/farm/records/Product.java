package farm.records;

/**
 * One document of the payments and collections detail (PagosCobrosDetalleActivity): code holds the
 * customer code, name the date, unit the series, category the amount, price the pending value and
 * description the pending text.
 */
public class Product {

    public String code;
    public String name;
    public String unit;
    public String category;
    public double price;
    public String description;

}
