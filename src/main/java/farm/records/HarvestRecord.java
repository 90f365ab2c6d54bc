/*
 * Immutable: every field is set once by the constructor and only read through getters.
 */
package farm.records;

/**
 * One news post (NoticiasActivity): its post ID, title, date, content, link and featured image.
 */
public class HarvestRecord {

    private int id;
    private String title;
    private String date;
    private String content;
    private String link;
    private String image;

    /**
     * Arguments are stored as given, so any null passed in is returned unchanged by its getter.
     */
    public HarvestRecord(int id, String title, String date, String content, String link, String image) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.content = content;
        this.link = link;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }

}
