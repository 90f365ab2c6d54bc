package farm.records;

/**
 * One clock-in of a day (FichajesDiarioActivity): description holds the code, quantity the task
 * and unit the time.
 */
public class Detail {

    public String description;
    public String quantity;
    public String unit;

}
