package farm.records;

/**
 * One container balance (GestionEnvasesResumenActivity): its article id, code, product, the
 * delivered, withdrawn and balance texts and the balance value.
 */
public class Invoice {

    public String idArticulo;
    public String codigo;
    public String producto;
    public String entregaTexto;
    public String retiraTexto;
    public String saldoTexto;
    public double saldo;

}
