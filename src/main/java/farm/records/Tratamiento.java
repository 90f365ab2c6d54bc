package farm.records;

/**
 * One treatment of the treatments list (TratamientosResumenActivity).
 */
public class Tratamiento {

    public String id;
    public String producto;
    public String finca;
    public String fecha;
    public String imagen;
    public String confirmado;

}
