package app.model;

/**
 * A farm of the DAT flow. Fields default to empty strings, never null.
 */
public class FincaItem {

    public String idUnidadProduccion = "";
    public String descripcionUnidadProduccion = "";
    public String idFinca = "";
    public String nombreFinca = "";
    public String nifExplotacion = "";

}
