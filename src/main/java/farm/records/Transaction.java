package farm.records;

/**
 * One payment or collection of a member (PagosCobrosSocioActivity): id holds the provider name,
 * status the TipoValor, date the TipoTexto, reference the category, description the query reference,
 * account the amount text, amount its value and currency the date.
 */
public class Transaction {

    public String id;
    public String status;
    public String date;
    public String reference;
    public String description;
    public String account;
    public double amount;
    public String currency;

}
