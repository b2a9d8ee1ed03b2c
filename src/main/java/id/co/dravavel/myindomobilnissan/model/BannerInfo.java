package id.co.dravavel.myindomobilnissan.model;

/**
 * A home screen banner: its image file name, link, title and description.
 */
public class BannerInfo {
    public String image;
    public String urlLink;
    public String title;
    public String description;

    public BannerInfo() {
    }
}
