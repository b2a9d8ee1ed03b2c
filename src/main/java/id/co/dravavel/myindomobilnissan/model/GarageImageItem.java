/*
 * Holds one garage vehicle. Most fields are public and also have plain getters and setters, so
 * either route reads the same value.
 */
package id.co.dravavel.myindomobilnissan.model;

/**
 * A vehicle in the user's garage: its identity, registration data and picture address.
 */
public class GarageImageItem {
    public String vehicleId;
    public String modelName;
    public String productionYear;
    public String chassisNo;
    public String engineNo;
    public String licensePlate;
    /**
     * No accessor exists for this field, so it is read and written directly.
     */
    public String vehiclePicture;
    /**
     * Has a setter but no getter, so reads go through the field.
     */
    public String modelDesc;
    /**
     * Private, unlike the others, so it is reached only through setImageUrl and getImageUrl.
     */
    private String imageUrl;

    public GarageImageItem() {
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getProductionYear() {
        return productionYear;
    }

    public void setProductionYear(String productionYear) {
        this.productionYear = productionYear;
    }

    public String getChassisNo() {
        return chassisNo;
    }

    public void setChassisNo(String chassisNo) {
        this.chassisNo = chassisNo;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public void setModelDesc(String modelDesc) {
        this.modelDesc = modelDesc;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
