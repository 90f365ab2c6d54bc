package farm.records;

/**
 * One line of the container legend (EnvasesLeyendaResumenActivity): surname holds the code, phone
 * the container, name the product and email the containers per pallet.
 */
public class Person {

    public String name;
    public String surname;
    public String phone;
    public String email;

}
