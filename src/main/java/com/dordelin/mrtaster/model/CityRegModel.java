package com.dordelin.mrtaster.model;

/**
 * A city, region or restaurant type in the single-choice pickers.
 */
public class CityRegModel {
    private int id;
    private String title;

    public CityRegModel(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
