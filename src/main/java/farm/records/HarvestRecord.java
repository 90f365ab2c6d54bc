package farm.records;

/**
 * One news post (NoticiasActivity): crop holds the post ID, notes the title, code the date, id the
 * content, date the link and quantity the featured image.
 */
public class HarvestRecord {

    private int crop;
    private String notes;
    private String code;
    private String id;
    private String date;
    private String quantity;

    public HarvestRecord(int crop, String notes, String code, String id, String date, String quantity) {
        this.crop = crop;
        this.notes = notes;
        this.code = code;
        this.id = id;
        this.date = date;
        this.quantity = quantity;
    }

    public int getCrop() {
        return crop;
    }

    public String getNotes() {
        return notes;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getQuantity() {
        return quantity;
    }

}
