/*
 * Mutable holder for one article. Every text starts as an empty string, so unset text getters
 * return "" rather than null.
 */
package farm.records;

/**
 * An article that takes forecasts. Texts default to empty strings, never null.
 */
public class Lot {

    private String idArticulo = "";
    private String nombre = "";
    private String variety = "";
    private String unidadesMedida = "";
    private String description = "";
    /**
     * False until setActive(true) is called.
     */
    private boolean active;

    public String getIdArticulo() {
        return idArticulo;
    }

    public void setIdArticulo(String idArticulo) {
        this.idArticulo = idArticulo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getVariety() {
        return variety;
    }

    public void setVariety(String variety) {
        this.variety = variety;
    }

    /**
     * Stores the unit of measure; no getter is shown for it, so the value cannot be read back
     * through this class.
     */
    public void acknowledge(String unidadesMedida) {
        this.unidadesMedida = unidadesMedida;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
