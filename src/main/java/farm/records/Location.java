package farm.records;

/**
 * One member of the accounts summary (CuentasContablesResumenActivity): code holds the name, name
 * the identifier, description the subject id and zone the balance.
 */
public class Location {

    public String code;
    public String name;
    public String description;
    public String zone;

}
