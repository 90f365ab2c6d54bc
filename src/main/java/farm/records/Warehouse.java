package farm.records;

/**
 * One fuel-station supply (SuministrosGasolineraResumenActivity): code holds the number, name the
 * supplier, address the date and manager the total text.
 */
public class Warehouse {

    public String code;
    public String name;
    public String address;
    public String manager;

}
