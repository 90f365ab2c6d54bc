package lib.base.models;

/**
 * One association of the supplies summary (AlbaranesAsociacionesResumenActivity): phone holds its
 * code and address its amount text.
 */
public class Asociacion {

    public String name;
    public String address;
    public String phone;

}
