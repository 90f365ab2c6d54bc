package farm.records;

/**
 * One calibre row of a product's classification. Texts default to empty strings, never null.
 */
public class StockEntry {

    public String finca = "";
    public String calibreCodigo = "";
    public String calibre = "";
    public String medida = "";
    public double cantidadProducto;
    public double noFacturado;
    public double facturado;
    public double importe;

}
