package farm.records;

/**
 * One product of an auction day with its lowest, average and highest price.
 */
public class SubastaPrecioDia {

    public String producto;
    public String cantidad;
    public String precioMenor;
    public String precioMedio;
    public String precioMayor;
    public String medida;

}
