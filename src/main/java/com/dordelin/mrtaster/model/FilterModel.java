package com.dordelin.mrtaster.model;

/**
 * A restaurant group or food type in the filter screen's multi-choice lists.
 */
public class FilterModel {
    private int id;
    private String title;

    public FilterModel(int id, String title) {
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
