package app.core.model;

/**
 * One article row of the auction delivery-notes summary.
 */
public class AlbaranesSubastaItem {
    public String producto;
    public String articulo;
    public String albaranes;
    public String medida;
    public String imagen;
    public String cantidad;
}
