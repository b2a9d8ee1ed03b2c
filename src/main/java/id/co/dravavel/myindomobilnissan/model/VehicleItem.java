package id.co.dravavel.myindomobilnissan.model;

/**
 * A spinner entry: a value (code) and the text shown for it (name).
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
