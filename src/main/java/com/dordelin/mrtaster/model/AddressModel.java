/*
 * Holds one saved address whose fields are all set once by the constructor; none has a setter.
 */
package com.dordelin.mrtaster.model;

/**
 * One of the user's saved addresses: text, contact phone, city and map point.
 */
public class AddressModel {
    private int id, cityId;
    private String address, contactNumber, cityName;
    private double lat, lng;

    /**
     * Argument order differs from field order: the two text fields come before cityId, so callers
     * pass address and contactNumber second and third.
     */
    public AddressModel(int id, String address, String contactNumber, int cityId, String cityName, double lat, double lng) {
        this.id = id;
        this.address = address;
        this.contactNumber = contactNumber;
        this.cityId = cityId;
        this.cityName = cityName;
        this.lat = lat;
        this.lng = lng;
    }

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public int getCityId() {
        return cityId;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
