package id.co.dravavel.myindomobilnissan.model;

/**
 * A news or event article, or a news category (id in category, name in description).
 */
public class NewsItem {
    public String category;
    public String description;
    public String place;
    public String title;
    public String slug;
    public String date;
    public String newsId;
    public String imagePath;
    public String photo;
    public String creation;
    public String dateText;

    public NewsItem() {
    }
}
