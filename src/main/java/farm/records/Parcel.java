/*
 * Plain holder whose fields are all strings, each null until its setter runs. Quantity and number
 * of notes are kept as text, so they are shown exactly as stored and must be parsed before any
 * arithmetic.
 */
package farm.records;

/**
 * One article row of the receptions summary (RecepcionesResumenActivity,
 * RecepcionesCoopamanResumenActivity): its article code, product name, image, quantity, unit and
 * number of notes.
 */
public class Parcel {

    private String articulo;
    private String producto;
    private String imagen;
    /**
     * Text, not a number; a parse of an unset value fails because it is null.
     */
    private String cantidad;
    private String medida;
    /**
     * Also stored as text; it stays null when never set.
     */
    private String numeroAlbaranes;

    public String getArticulo() {
        return articulo;
    }

    public void setArticulo(String articulo) {
        this.articulo = articulo;
    }

    public String getProducto() {
        return producto;
    }

    public void setProducto(String producto) {
        this.producto = producto;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getMedida() {
        return medida;
    }

    public void setMedida(String medida) {
        this.medida = medida;
    }

    public String getNumeroAlbaranes() {
        return numeroAlbaranes;
    }

    public void setNumeroAlbaranes(String numeroAlbaranes) {
        this.numeroAlbaranes = numeroAlbaranes;
    }

}
