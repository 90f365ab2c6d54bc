package lib.base.models;

/**
 * One association of the supplies summary (AlbaranesAsociacionesResumenActivity): its name, amount
 * text and code.
 */
public class Asociacion {

    public String name;
    public String amount;
    public String code;

}
