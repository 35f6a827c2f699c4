package com.dordelin.mrtaster.model;

/**
 * A restaurant card: id, title, type, star rating and picture url. Id 0 marks the blank "more" card.
 */
public class RestaurantModel {
    private int id;
    private String title;
    private String type;
    private double rateStar;
    private String bigPicture;

    public RestaurantModel(int id, String title, String type, double rateStar, String bigPicture) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.rateStar = rateStar;
        this.bigPicture = bigPicture;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public double getRateStar() {
        return rateStar;
    }

    public String getBigPicture() {
        return bigPicture;
    }
}
