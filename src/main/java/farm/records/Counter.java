package farm.records;

/**
 * One section of the payments and collections of a member (PagosCobrosSocioActivity): value holds
 * the TipoValor that groups the rows.
 */
public class Counter {

    public String value;

}
