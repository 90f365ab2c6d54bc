package farm.records;

/**
 * One delivery-note line of a product (RecepcionesProductoActivity and the Coopaman product and
 * detail screens) as their adapters show it.
 */
public class AlbaranProducto {

    public String albaranId;
    public String serie;
    public String numero;
    public String numeroTexto;
    public String semana;
    public String fechaTexto;
    public String fecha;
    public String articuloCodigo;
    public String nombre;
    public String imagen;
    public String imagenUrl;
    public String cantidad;
    public String porcentaje;
    public String medida;
    public String finca;
    public String fincaMostrar;
    public String estado;
    public String category;

}
