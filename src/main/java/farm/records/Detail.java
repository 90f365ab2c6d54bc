package farm.records;

/**
 * One clock-in of a day (FichajesDiarioActivity): its code, task and time.
 */
public class Detail {

    public String codigo;
    public String tarea;
    public String hora;

}
