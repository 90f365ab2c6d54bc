package farm.records;

/**
 * One container balance (GestionEnvasesResumenActivity): number holds the article id, date the
 * code, customer the product, status/notes/reference the delivered, withdrawn and balance texts and
 * total the balance value.
 */
public class Invoice {

    public String number;
    public String date;
    public String customer;
    public String status;
    public String notes;
    public String reference;
    public double total;

}
