/*
 * Username and password pair, both public strings starting out empty.
 */
package app.model;

public class Credentials {

    public String username = "";
    public String password = "";

}
