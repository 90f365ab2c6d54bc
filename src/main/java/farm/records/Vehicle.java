package farm.records;

/**
 * One month of the hours summary (FichajesResumenActivity): plate holds the month, model its text,
 * brand the hours text and color the hours.
 */
public class Vehicle {

    public String plate;
    public String model;
    public String brand;
    public String color;

}
