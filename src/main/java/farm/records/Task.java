package farm.records;

/**
 * One task of a pending day (FichajesPendientesDActivity): its code, task and time.
 */
public class Task {

    public String codigo;
    public String tarea;
    public String hora;

}
