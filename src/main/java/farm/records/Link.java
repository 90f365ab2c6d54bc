package farm.records;

/**
 * A survey of EncuestasActivity: its id (label), name (url) and address (target).
 */
public class Link {

    public String label;
    public String url;
    public String target;

}
