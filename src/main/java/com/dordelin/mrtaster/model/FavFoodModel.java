/*
 * Holds one favourite food as plain fields set by the constructor; only like can change afterward,
 * through setLike.
 */
package com.dordelin.mrtaster.model;

/**
 * A food in the user's favourite list, with the restaurant (rId, rTitle) that serves it.
 */
public class FavFoodModel {
    private int id, price, rId;
    /**
     * icon may be null, because ProfileFragment passes null when the reply has no picture.
     */
    private String title, icon, desc, unit, rTitle;
    private boolean like;

    /**
     * Argument order is not field order: price and unit sit between desc and the restaurant id and
     * title, and like comes last.
     */
    public FavFoodModel(int id, String title, String icon, String desc, int price, String unit, int rId, String rTitle, boolean like) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.desc = desc;
        this.price = price;
        this.unit = unit;
        this.rId = rId;
        this.rTitle = rTitle;
        this.like = like;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getDesc() {
        return desc;
    }

    public int getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public int getrId() {
        return rId;
    }

    public String getrTitle() {
        return rTitle;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }
}
