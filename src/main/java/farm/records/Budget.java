package farm.records;

import app.model.Contact;

import java.util.ArrayList;

/**
 * The yield header of one finca (or of all, "Todas las fincas"): its finca code, surface text,
 * surface, quantity and amount; entries has one slider page per unit.
 */
public class Budget {

    public String fincaCodigo = "";
    public String superficieTexto = "";
    public double superficie;
    public double cantidad;
    public double importe;
    public ArrayList<Contact> entries = new ArrayList<>();

    public Budget() {
    }

    public Budget(String fincaCodigo) {
        this.fincaCodigo = fincaCodigo;
    }
}
