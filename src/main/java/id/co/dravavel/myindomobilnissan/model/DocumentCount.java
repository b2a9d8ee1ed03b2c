/*
 * Stores either an inbox message or a count in public fields. Which fields are filled depends on
 * the caller.
 */
package id.co.dravavel.myindomobilnissan.model;

/**
 * A campaign inbox message, or the inbox's unread document count.
 */
public class DocumentCount {
    public String title;
    public String message;
    public String category;
    public String isRead;
    public String notifId;
    public String image;
    public String time;
    public String dates;
    public String isShow;
    public String urlLink;
    public int totalDocument;

    public DocumentCount() {
    }

    /**
     * Fills the message fields only. isShow and urlLink stay null and totalDocument stays 0.
     */
    public DocumentCount(String title, String message, String category, String isRead,
                         String notifId, String image, String time, String dates) {
        this.title = title;
        this.message = message;
        this.category = category;
        this.isRead = isRead;
        this.notifId = notifId;
        this.image = image;
        this.time = time;
        this.dates = dates;
    }
}
