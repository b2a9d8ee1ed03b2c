package id.co.dravavel.myindomobilnissan.helper;

/**
 * A home banner as the pager shows it: its full image URL, link, title and description.
 */
public class LabeledValueHolder {
    private String imageUrl;
    private String link;
    private String title;
    private String description;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
