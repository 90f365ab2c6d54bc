package farm.records;

/**
 * An association a forecast can be sent for: its id, code and name.
 */
public class Treatment {

    private String idAsociacion = "";
    private String codigo = "";
    private String nombre = "";

    public String getIdAsociacion() {
        return idAsociacion;
    }

    public void setIdAsociacion(String idAsociacion) {
        this.idAsociacion = idAsociacion;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
