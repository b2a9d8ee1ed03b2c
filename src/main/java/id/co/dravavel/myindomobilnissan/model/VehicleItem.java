package id.co.dravavel.myindomobilnissan.model;

/**
 * A spinner entry: a value (code) and the text shown for it (name), under several accessor names.
 */
public class VehicleItem {
    private String name;
    private String code;

    public VehicleItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVehicle_nm() {
        return name;
    }

    public void setVehicle_nm(String vehicle_nm) {
        this.name = vehicle_nm;
    }

    public String getModelName() {
        return name;
    }

    public void setModelName(String modelName) {
        this.name = modelName;
    }

    public String getVehicleDesc() {
        return name;
    }

    public void setVehicleDesc(String vehicleDesc) {
        this.name = vehicleDesc;
    }

    public String getDescription() {
        return name;
    }

    public void setDescription(String description) {
        this.name = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getVehicle_id() {
        return code;
    }

    public void setVehicle_id(String vehicle_id) {
        this.code = vehicle_id;
    }

    public String getModelCode() {
        return code;
    }

    public void setModelCode(String modelCode) {
        this.code = modelCode;
    }

    public String getNopol() {
        return code;
    }

    public void setNopol(String nopol) {
        this.code = nopol;
    }

    public String getPlateNumber() {
        return code;
    }

    public void setPlateNumber(String plateNumber) {
        this.code = plateNumber;
    }
}
