package farm.records;

/**
 * One ledger line of an account (CuentasContablesDetalleActivity): street holds the date, number
 * the concept, city the debit amount and postalCode the credit amount.
 */
public class Address {

    public String street;
    public String number;
    public String city;
    public String postalCode;

}
