package farm.records;

/**
 * One worker notice (TrabajadoresAvisoActivity): code holds the message and name the date.
 */
public class Category {

    public String code;
    public String name;

}
