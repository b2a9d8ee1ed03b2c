package id.co.dravavel.myindomobilnissan.model;

/**
 * A service booking: its order, customer, vehicle, dealer and schedule values.
 */
public class BookingItem {
    public String orderId;
    public String orderName;
    public String orderEmail;
    public String orderPhone;
    public String orderPlate;
    public String orderAddress;
    public String serviceDate;
    public String bookingStatus;
    public String orderRemark;
    public String dealerId;
    public String vehicleDesc;
    public String serviceType;
    public String orderNote;
    public String name;
    public String email;
    public String phone;
    public String plate;
    public String address;
    public String status;
    public String remark;
    public String note;
    public String serviceTime;
    public String tnkb;
    public String dealerName;
    public String booking_id;
    public String vehicle_desc;
    public String dealer;
    public String booking_type;
    public String booking_date;
    public String service_time;

    public BookingItem() {
    }

    public BookingItem(String orderId, String orderName, String orderEmail, String orderPhone,
                       String orderPlate, String orderAddress, String serviceDate,
                       String bookingStatus, String orderRemark, String dealerId,
                       String vehicleDesc, String serviceType, String orderNote, String serviceTime) {
        this.orderId = orderId;
        this.orderName = orderName;
        this.orderEmail = orderEmail;
        this.orderPhone = orderPhone;
        this.orderPlate = orderPlate;
        this.orderAddress = orderAddress;
        this.serviceDate = serviceDate;
        this.bookingStatus = bookingStatus;
        this.orderRemark = orderRemark;
        this.dealerId = dealerId;
        this.vehicleDesc = vehicleDesc;
        this.serviceType = serviceType;
        this.orderNote = orderNote;
        this.serviceTime = serviceTime;
    }
}
