/*
 * Holds one crop of an article with its farm, protocol, planting date and quantities. The three
 * boxed quantities (quantity, forecastQuantity, cultivated) stay null until their int setters run,
 * and once set they cannot be put back to null. The text fields start as empty strings, so their
 * getters never return null unless null is passed in.
 */
package farm.records;

/**
 * A crop of an article with its production and forecast quantities.
 */
public class CropForecast {

    private int cropId;
    /**
     * Null until setQuantity runs; unboxing the getter's result before then throws a
     * NullPointerException.
     */
    private Integer quantity;
    private String unit = "";
    private Integer forecastQuantity;
    private int farmId;
    private String farmCode = "";
    private String farmName = "";
    private String protocol = "";
    private String plantingDate = "";
    /**
     * Null until setCultivated runs, like the other boxed quantities.
     */
    private Integer cultivated;
    private String articleName = "";
    private String articleImage = "";

    public int getCropId() {
        return cropId;
    }

    public void setCropId(int cropId) {
        this.cropId = cropId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Integer getForecastQuantity() {
        return forecastQuantity;
    }

    public void setForecastQuantity(int forecastQuantity) {
        this.forecastQuantity = forecastQuantity;
    }

    /**
     * farmId, articleName and articleImage have setters only, so their values cannot be read back
     * through this class.
     */
    public void setFarmId(int farmId) {
        this.farmId = farmId;
    }

    public String getFarmCode() {
        return farmCode;
    }

    public void setFarmCode(String farmCode) {
        this.farmCode = farmCode;
    }

    public String getFarmName() {
        return farmName;
    }

    public void setFarmName(String farmName) {
        this.farmName = farmName;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getPlantingDate() {
        return plantingDate;
    }

    public void setPlantingDate(String plantingDate) {
        this.plantingDate = plantingDate;
    }

    public Integer getCultivated() {
        return cultivated;
    }

    public void setCultivated(int cultivated) {
        this.cultivated = cultivated;
    }

    public void setArticleName(String articleName) {
        this.articleName = articleName;
    }

    public void setArticleImage(String articleImage) {
        this.articleImage = articleImage;
    }
}
