package com.dordelin.mrtaster.model;

import java.io.Serializable;

/**
 * A picture of a restaurant's gallery. Serializable because the list is passed to
 * SlideshowDialogFragment in a Bundle.
 */
public class GalleryModel implements Serializable {
    private int id;
    private String title, picture;

    public GalleryModel(int id, String title, String picture) {
        this.id = id;
        this.title = title;
        this.picture = picture;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }
}
