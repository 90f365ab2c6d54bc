/*
 * Holds one company's code, name, image and CIF, its partner, pension and worker phones, and two
 * active flags kept as strings.
 */
package app.main.model;

public class Company {
    public String code;
    public String name;
    public String image;
    public String cif;
    public String partnersPhone;
    public String pensionsPhone;
    public String pensionsBioPhone;
    public String workersPhone;
    public String partnersActive;
    public String workersActive;
}
