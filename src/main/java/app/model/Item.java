package app.model;

/**
 * One line of a DAT, as DatCrearActivity fills and serializes it.
 */
public class Item {

    public String nifExplotacion;
    public String idUnidadProduccion;
    public String fechaSalida;
    public String fechaEntrada;
    public String emailTransportista;
    public String matriculaTransportista;
    public String nifTransportista;
    public String telTransportista;
    public String observaciones;
    public String cantidad;
    public String idtipoProd;

}
