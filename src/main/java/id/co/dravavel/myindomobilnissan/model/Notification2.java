package id.co.dravavel.myindomobilnissan.model;

/**
 * A notification list row: vehicle, date, type, status, id and read flag.
 */
public class Notification2 {
    public String vehicleDesc;
    public String notifDate;
    public String notifType;
    public String status;
    public String notifId;
    public String isRead;

    public Notification2() {
    }

    public Notification2(String vehicleDesc, String notifDate, String notifType, String status,
                         String notifId, String isRead) {
        this.vehicleDesc = vehicleDesc;
        this.notifDate = notifDate;
        this.notifType = notifType;
        this.status = status;
        this.notifId = notifId;
        this.isRead = isRead;
    }
}
