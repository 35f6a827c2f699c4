package com.dordelin.mrtaster.app;

import java.util.ArrayList;

/**
 * The restaurant search criteria shared by the home screen, the pickers, the filter screen and the
 * restaurant tab. -1, "" and empty lists mean "any"; a flag is on when it holds "1".
 */
public class Filter {
    public static final int cityType = 1, regionType = 2, restType = 3;
    /** Which list the open picker serves: cityType, regionType or restType. */
    public static int type = cityType;

    public static int selectedCityId = -1, selectedRegionId = -1, selectedTypeId = -1;
    public static String selectedCity = "", selectedRegion = "", selectedType = "";

    /** Raw replies of api/CityWithResturant, api/Region/{id} and the ResturantType list. */
    public static String jsonCity = "", jsonRegion = "", jsonType = "";

    public static String search = "";
    public static String ismraccepted = "", popular = "", like = "", top = "", discount = "",
            special = "", club = "", recommended = "";
    public static ArrayList<Integer> group = new ArrayList<>();
    public static ArrayList<Integer> food = new ArrayList<>();
    public static int priceLevel = -1;

    public static boolean isNear = false;
    public static double userLat = 0.0, userLng = 0.0;

    /** Set by FilterActivity when its choices are applied; the restaurant tab then asks again. */
    public static boolean refreshFilter = false;
}
