package farm.records;

/**
 * A survey of EncuestasActivity: its id, name and address.
 */
public class Link {

    public String id;
    public String nombre;
    public String url;

}
