package id.co.dravavel.myindomobilnissan.model;

/**
 * The activity notification count, as TotalDocument from the server.
 */
public class NotificationItem {
    public int totalDocument;

    public NotificationItem() {
    }
}
