package farm.records;

/**
 * One notification of the inbox (NotificacionesActivity).
 */
public class NotificationItem {

    public String resource;
    public String idResource;
    public String reference;
    public String summary;
    public String message;
    public String update;

}
