/*
 * Carries one booking's values as plain public text fields with no checks, so screens read and
 * assign them directly.
 */
package id.co.dravavel.myindomobilnissan.model;

/**
 * A service booking: its order, customer, vehicle, dealer and schedule values.
 */
public class BookingItem {
    public String orderId;
    public String serviceDate;
    public String dealerId;
    public String vehicleDesc;
    public String serviceType;
    public String name;
    public String email;
    public String phone;
    public String plate;
    public String address;
    public String status;
    public String remark;
    public String note;
    public String serviceTime;
    public String dealerName;

    public BookingItem() {
    }

    /**
     * Arguments are positional and follow a different order from the field list: serviceDate is
     * the seventh and dealerId the tenth. dealerName is not a parameter and stays null until
     * assigned.
     */
    public BookingItem(String orderId, String name, String email, String phone, String plate,
                       String address, String serviceDate, String status, String remark,
                       String dealerId, String vehicleDesc, String serviceType, String note,
                       String serviceTime) {
        this.orderId = orderId;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.plate = plate;
        this.address = address;
        this.serviceDate = serviceDate;
        this.status = status;
        this.remark = remark;
        this.dealerId = dealerId;
        this.vehicleDesc = vehicleDesc;
        this.serviceType = serviceType;
        this.note = note;
        this.serviceTime = serviceTime;
    }
}
