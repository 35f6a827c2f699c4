package com.dordelin.mrtaster.model;

/**
 * A city offered on the home screen; restautants holds its restaurants as a raw JSON array string.
 */
public class OfferCityModel {
    private int id;
    private String title;
    private String restautants;

    public OfferCityModel(int id, String title, String restautants) {
        this.id = id;
        this.title = title;
        this.restautants = restautants;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getRestautants() {
        return restautants;
    }
}
