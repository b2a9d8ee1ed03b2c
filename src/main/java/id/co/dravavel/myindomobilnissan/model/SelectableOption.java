package id.co.dravavel.myindomobilnissan.model;

/**
 * A garage vehicle offered for sale in a spinner, or a sell-my-car request and its details.
 */
public class SelectableOption {
    public String name;
    public String year;
    public String description;
    public String sellMyCarId;
    public String brand;
    public String modelName;
    public String prodYear;
    public String dealerName;
    public String price;
    public String status;
    public String carModel;

    public SelectableOption() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
