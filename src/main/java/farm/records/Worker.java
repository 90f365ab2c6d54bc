package farm.records;

/**
 * One container movement (GestionEnvasesExtractoActivity): name holds the date, role the delivered
 * text and phone the withdrawn text.
 */
public class Worker {

    public String name;
    public String role;
    public String phone;

}
