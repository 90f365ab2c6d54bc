package farm.records;

/**
 * One container movement (GestionEnvasesExtractoActivity): its date, delivered text and withdrawn
 * text.
 */
public class Worker {

    public String fecha;
    public String entregaTexto;
    public String retiraTexto;

}
