package farm.records;

/**
 * One member of the payments and collections summary (PagosCobrosResumenActivity): name holds the
 * provider id, code the provider name, notes the identifier, origin/weight the collections total
 * as text and number, destination/volume the payments total as text and number.
 */
public class Shipment {

    public String name;
    public String code;
    public String origin;
    public double weight;
    public String destination;
    public double volume;
    public String notes;

}
