package farm.records;

/**
 * One month of the hours summary (FichajesResumenActivity): the month, its text, the hours text and
 * the hours.
 */
public class Vehicle {

    public String mes;
    public String mesTexto;
    public String horasTexto;
    public String horas;

}
