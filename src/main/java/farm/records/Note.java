package farm.records;

/**
 * One account of a member (CuentasContablesSocioActivity): title holds the account name, body the
 * account number and author the balance.
 */
public class Note {

    public String title;
    public String body;
    public String author;

}
