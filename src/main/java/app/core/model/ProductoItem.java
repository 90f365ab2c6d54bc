package app.core.model;

/**
 * One auction delivery note of a product (AlbaranesSubastaProductoActivity and its adapter).
 */
public class ProductoItem {
    public String serie;
    public String numero;
    public String medida;
    public String semana;
    public String fechaTexto;
    public String imagen;
    public String motivo;
    public String cantidad;
    public String importeTexto;
    public String mediaTexto;
    public double mediaValor;
}
