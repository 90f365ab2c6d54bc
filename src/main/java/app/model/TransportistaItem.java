package app.model;

/**
 * A carrier vehicle of the DAT flow. Fields default to empty strings, never null.
 */
public class TransportistaItem {

    public String transportType = "";
    public String plate = "";
    public String email = "";
    public String dni = "";
    public String phone = "";

}
