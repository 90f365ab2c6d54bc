package farm.records;

/**
 * One member of the accounts summary (CuentasContablesResumenActivity): its name, identifier,
 * subject id and balance.
 */
public class Location {

    public String nombre;
    public String identificador;
    public String idSujeto;
    public String saldo;

}
