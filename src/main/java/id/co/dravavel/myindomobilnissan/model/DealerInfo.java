/*
 * Keeps a dealer's data as public text fields. Coordinates, opening hours and distance are held as
 * text, not numbers.
 */
package id.co.dravavel.myindomobilnissan.model;

/**
 * A dealer or workshop: its contact data, location, opening hours and distance from the user.
 */
public class DealerInfo {
    public String id;
    public String name;
    public String address;
    public String area;
    public String phone;
    public String email;
    public String latitude;
    public String longitude;
    public String openHour;
    public String closeHour;
    public String type;
    public String isEra;
    public String pic;
    /**
     * Text like the other fields. Neither constructor computes it; the fourteen-argument one only
     * stores what it is given.
     */
    public String distance;

    public DealerInfo() {
    }

    public DealerInfo(String id, String name, String address, String area, String phone,
                      String email, String latitude, String longitude, String openHour,
                      String closeHour, String type, String isEra, String pic) {
        // Delegates to the full constructor and leaves distance null until it is set.
        this(id, name, address, area, phone, email, latitude, longitude, openHour, closeHour, type, isEra, pic, null);
    }

    public DealerInfo(String id, String name, String address, String area, String phone,
                      String email, String latitude, String longitude, String openHour,
                      String closeHour, String type, String isEra, String pic, String distance) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.area = area;
        this.phone = phone;
        this.email = email;
        this.latitude = latitude;
        this.longitude = longitude;
        this.openHour = openHour;
        this.closeHour = closeHour;
        this.type = type;
        this.isEra = isEra;
        this.pic = pic;
        this.distance = distance;
    }
}
