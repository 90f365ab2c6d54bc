package farm.records;

/**
 * One account of a member (CuentasContablesSocioActivity): its name, account number and balance.
 */
public class Note {

    public String nombre;
    public String cuenta;
    public String saldo;

}
