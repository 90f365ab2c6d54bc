package farm.records;

/**
 * One line of the container legend (EnvasesLeyendaResumenActivity): its product, code, container
 * and containers per pallet.
 */
public class Person {

    public String producto;
    public String codigo;
    public String envase;
    public String envasesPorPalet;

}
