package app.common.model;

/**
 * One article line of a supplies note (SuministrosDetalleActivity).
 */
public class SuministroDetalle {

    public String nombre;
    public String ivaTexto;
    public String cantidad;
    public String precio;
    public String importeTexto;

}
