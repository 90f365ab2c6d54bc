/*
 * Holds one menu entry's type, title, image, reference and slug as strings.
 */
package app.core.model;

public class MenuItemData {
    public String type;
    public String title;
    public String image;
    public String reference;
    public String slug;
}
