package id.co.dravavel.myindomobilnissan.helper;

/**
 * Four texts under generic names; the home banners keep their image, link, title and description
 * in label, value, unit and note.
 */
public class LabeledValueHolder {
    private String label;
    private String value;
    private String unit;
    private String note;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
