/*
 * Holds one review post as read-only fields set once by the constructor; each has a getter and
 * none has a setter.
 */
package com.dordelin.mrtaster.model;

/**
 * A review post: id, title, HTML body, publish date and picture url.
 */
public class ReviewModel {
    private int id;
    private String title;
    private String htmlBody;
    /**
     * Kept as the text the reply sends; ReviewFragment reads it with getString, and nothing here
     * parses it.
     */
    private String publishDate;
    private String picture;

    public ReviewModel(int id, String title, String htmlBody, String publishDate, String picture) {
        this.id = id;
        this.title = title;
        this.htmlBody = htmlBody;
        this.publishDate = publishDate;
        this.picture = picture;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getHtmlBody() {
        return htmlBody;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getPicture() {
        return picture;
    }
}
