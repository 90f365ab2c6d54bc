package app.core.records;

/**
 * One day of a month of clock-ins (FichajesMesActivity).
 */
public class DayRecord {

    public String day;
    public String weekDay;
    public String dateText;
    public String hours;
    public String minutes;

}
