package farm.records;

/**
 * An association a forecast can be sent for: its id (product), code (dose) and name (date).
 */
public class Treatment {

    private String product = "";
    private String dose = "";
    private String date = "";

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setDose(String dose) {
        this.dose = dose;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
