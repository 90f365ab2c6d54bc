package farm.records;

/**
 * One page of a summary header slider (receptions and auction notes): date range, number of notes,
 * quantity and unit.
 */
public class CabeceraResumen {

    public String minFecha;
    public String maxFecha;
    public String albaranes;
    public String cantidad;
    public String medida;

}
