package farm.records;

/**
 * One article row of the receptions summary (RecepcionesResumenActivity,
 * RecepcionesCoopamanResumenActivity): farmName holds the article code, owner the product name,
 * region the image, municipality the quantity, cropType the unit and address the number of notes.
 */
public class Parcel {

    private String farmName;
    private String owner;
    private String region;
    private String municipality;
    private String cropType;
    private String address;

    public String getFarmName() {
        return farmName;
    }

    public void setFarmName(String farmName) {
        this.farmName = farmName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getMunicipality() {
        return municipality;
    }

    public void setMunicipality(String municipality) {
        this.municipality = municipality;
    }

    public String getCropType() {
        return cropType;
    }

    public void setCropType(String cropType) {
        this.cropType = cropType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
