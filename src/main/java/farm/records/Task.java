package farm.records;

/**
 * One task of a pending day (FichajesPendientesDActivity): title holds the code, description the
 * task and date the time.
 */
public class Task {

    public String title;
    public String description;
    public String date;

}
