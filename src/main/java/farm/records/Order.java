package farm.records;

/**
 * The classification totals of one finca (or of all, "Todas las fincas"). Texts default to empty
 * strings, never null.
 */
public class Order {

    public String finca = "";
    public String medida = "";
    public String maxFecha = "";
    public String importe = "";
    public String media = "";
    public String facturado = "";
    public String noFacturado = "";
    public String total = "";
    public double sinClasificar;

    public Order() {
    }

    public Order(String finca) {
        this.finca = finca;
    }
}
