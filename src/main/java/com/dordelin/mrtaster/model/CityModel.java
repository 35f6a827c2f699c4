package com.dordelin.mrtaster.model;

/**
 * A city in the address form's city spinner.
 */
public class CityModel {
    private int id;
    private String title;

    public CityModel(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }
}
