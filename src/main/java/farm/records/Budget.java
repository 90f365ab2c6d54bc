package farm.records;

import app.model.Contact;

import java.util.ArrayList;

/**
 * The yield header of one finca (or of all, "Todas las fincas"): notes holds the finca code, title
 * the surface text, total the surface, spent the quantity and remaining the amount; entries has one
 * slider page per unit.
 */
public class Budget {

    public String notes = "";
    public String title = "";
    public double total;
    public double spent;
    public double remaining;
    public ArrayList<Contact> entries = new ArrayList<>();

    public Budget() {
    }

    public Budget(String notes) {
        this.notes = notes;
    }
}
