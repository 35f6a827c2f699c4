/*
 * Holds one restaurant comment as read-only fields set by the constructor, with a getter for each.
 */
package com.dordelin.mrtaster.model;

/**
 * A user's comment on a restaurant. emojy is the rating: 1 bad, 2 average, 3 excellent.
 */
public class RCommentModel {
    private String name, picture, date, comment;
    /**
     * Stored as given; values outside 1 to 3 are not rejected here.
     */
    private int emojy;

    public RCommentModel(String name, String picture, String date, String comment, int emojy) {
        this.name = name;
        this.picture = picture;
        this.date = date;
        this.comment = comment;
        this.emojy = emojy;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }

    public int getEmojy() {
        return emojy;
    }
}
