package id.co.dravavel.myindomobilnissan.model;

/**
 * A vehicle line-up picture: the address of its image.
 */
public class VehicleLineUpItem {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
