package farm.records;

/**
 * Weekly total of the pending-invoicing list (PendienteFacturarResumenActivity): its week, measure
 * and quantity text.
 */
public class Tag {

    public String semana;
    public String medida;
    public String cantidadTexto;

}
