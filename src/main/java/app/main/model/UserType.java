/*
 * Holds one user type's code, name and image.
 */
package app.main.model;

public class UserType {
    public String code;
    public String name;
    public String image;
}
