/*
 * Holds one menu food with values fixed by the constructor, except liked, the only field with a
 * setter.
 */
package com.dordelin.mrtaster.model;

/**
 * A food in a restaurant's menu. discount is a percentage of price; liked is flipped by FoodAdapter.
 */
public class FoodModel {
    private int id, price, discount;
    private String title, picture, description, unit;
    private boolean liked, popular;

    /**
     * The two flags come right after description and before price, so callers pass liked and then
     * popular between the text and the numbers.
     */
    public FoodModel(int id, String title, String picture, String description, boolean liked, boolean popular, int price, int discount, String unit) {
        this.id = id;
        this.title = title;
        this.picture = picture;
        this.description = description;
        this.liked = liked;
        this.popular = popular;
        this.price = price;
        // discount is stored as given, and no price after discount is worked out here; price
        // 100000 with discount 20 stays those two numbers.
        this.discount = discount;
        this.unit = unit;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public String getDescription() {
        return description;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isPopular() {
        return popular;
    }

    public int getPrice() {
        return price;
    }

    public int getDiscount() {
        return discount;
    }

    public String getUnit() {
        return unit;
    }
}
