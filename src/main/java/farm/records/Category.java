package farm.records;

/**
 * One worker notice (TrabajadoresAvisoActivity): its message and date.
 */
public class Category {

    public String mensaje;
    public String fecha;

}
