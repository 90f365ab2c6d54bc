/*
 * Contact name, email and phone as public strings, each starting empty.
 */
package app.model;

public class Contact {

    public String name = "";
    public String email = "";
    public String phone = "";

}
