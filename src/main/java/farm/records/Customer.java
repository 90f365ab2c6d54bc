package farm.records;

/**
 * One auction date (SubastasPreciosActivity): name holds the date value, phone the date code and
 * address the text shown.
 */
public class Customer {

    public String name;
    public String phone;
    public String address;

}
