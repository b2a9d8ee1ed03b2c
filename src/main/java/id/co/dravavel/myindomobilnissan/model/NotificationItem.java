package id.co.dravavel.myindomobilnissan.model;

/**
 * An activity notification: a list row (vehicle, date, type, status, id and read flag), or the
 * activity notification count, as TotalDocument from the server.
 */
public class NotificationItem {
    public String vehicleDesc;
    public String notifDate;
    public String notifType;
    public String status;
    public String notifId;
    public String isRead;
    public int totalDocument;

    public NotificationItem() {
    }

    public NotificationItem(String vehicleDesc, String notifDate, String notifType, String status,
                            String notifId, String isRead) {
        this.vehicleDesc = vehicleDesc;
        this.notifDate = notifDate;
        this.notifType = notifType;
        this.status = status;
        this.notifId = notifId;
        this.isRead = isRead;
    }
}
