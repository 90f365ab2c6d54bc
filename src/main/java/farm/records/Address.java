package farm.records;

/**
 * One ledger line of an account (CuentasContablesDetalleActivity): its date, concept, debit amount
 * and credit amount.
 */
public class Address {

    public String fecha;
    public String concepto;
    public String debe;
    public String haber;

}
