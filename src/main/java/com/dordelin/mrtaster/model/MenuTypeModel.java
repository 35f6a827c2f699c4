package com.dordelin.mrtaster.model;

/**
 * A menu category of a restaurant. foods is the category's foods as a JSON array string.
 */
public class MenuTypeModel {
    private int id;
    private String title, icon, foods;

    public MenuTypeModel(int id, String title, String icon, String foods) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.foods = foods;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFoods() {
        return foods;
    }
}
