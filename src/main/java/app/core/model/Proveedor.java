/*
 * Holds one provider's id, code, name and identifier, plus a selected flag.
 */
package app.core.model;

public class Proveedor {
    public String id;
    public String code;
    public String name;
    public String identifier;
    public boolean selected;
}
