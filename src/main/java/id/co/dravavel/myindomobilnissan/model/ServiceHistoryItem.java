package id.co.dravavel.myindomobilnissan.model;

/**
 * A past service of a vehicle: the dealer, the service date and the mileage.
 */
public class ServiceHistoryItem {
    public String dealerName;
    public String serviceDate;
    public String km;

    public ServiceHistoryItem(String dealerName, String serviceDate, String km) {
        this.dealerName = dealerName;
        this.serviceDate = serviceDate;
        this.km = km;
    }
}
