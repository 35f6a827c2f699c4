// Stand-in for the app's backend (so the app can run and be tested here): not part of the app.
package com.dordelin.mrtaster.backend;

import com.dordelin.mrtaster.backend.Backend.Account;
import com.dordelin.mrtaster.backend.Backend.Reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.dordelin.mrtaster.backend.Backend.error;
import static com.dordelin.mrtaster.backend.Backend.ok;

/**
 * The backend stand-in's catalogue, seeded from backend-data.json: cities, regions, filters,
 * restaurants with menus, posts, comments, likes and the restaurant search.
 */
class Catalog {
    private static final String[][] FLAGS = {{"IsMrAccepted", "MrAccepted"}, {"Discount", "Discount"}, {"Top", "Top"},
            {"Special", "Special"}, {"Popular", "Popular"}, {"Club", "Club"}, {"Recommended", "Recommended"}};
    private static final int PAGE = 5;

    private final JSONObject data;
    private final Map<Integer, JSONObject> cities = new LinkedHashMap<>(), rests = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> foods = new HashMap<>(), foodRest = new HashMap<>();
    private final Map<Integer, String> types = new HashMap<>();
    private final Map<Integer, List<JSONObject>> comments = new HashMap<>();
    private final List<JSONObject> posts;

    Catalog() throws IOException, JSONException {
        try (InputStream in = Backend.class.getClassLoader().getResourceAsStream("backend-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (JSONObject c : list(data.getJSONArray("cities"))) cities.put(c.getInt("Id"), c);
        for (JSONObject t : list(data.getJSONArray("restaurantTypes"))) types.put(t.getInt("Id"), t.getString("Title"));
        for (JSONObject r : list(data.getJSONArray("restaurants"))) {
            rests.put(r.getInt("Id"), r);
            for (JSONObject m : list(r.getJSONArray("Menu")))
                for (JSONObject f : list(m.getJSONArray("Foods"))) {
                    foods.put(f.getInt("Id"), f);
                    foodRest.put(f.getInt("Id"), r);
                }
        }
        for (JSONObject c : list(data.getJSONArray("comments")))
            comments.computeIfAbsent(c.getInt("ResturantId"), k -> new ArrayList<>()).add(c);
        posts = list(data.getJSONArray("posts"));
        posts.sort((a, b) -> b.optString("PublishDate").compareTo(a.optString("PublishDate")));
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static boolean has(JSONArray a, Object v) {
        for (int i = 0; i < a.length(); i++) if (String.valueOf(a.opt(i)).equals(String.valueOf(v))) return true;
        return false;
    }

    private static int id(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject idTitle(JSONObject o) throws JSONException {
        return new JSONObject().put("Id", o.getInt("Id")).put("Title", o.getString("Title"));
    }

    JSONObject city(int id) {
        return cities.get(id);
    }

    private List<JSONObject> citiesWithRestaurants() {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : cities.values())
            for (JSONObject r : rests.values())
                if (r.optInt("CityId") == c.optInt("Id")) {
                    l.add(c);
                    break;
                }
        return l;
    }

    private String typeTitles(JSONObject r) throws JSONException {
        List<String> l = new ArrayList<>();
        JSONArray ids = r.getJSONArray("TypeIds");
        for (int i = 0; i < ids.length(); i++) l.add(types.get(ids.getInt(i)));
        return String.join("، ", l);
    }

    /** A restaurant as a list row (home's "List" and the search). */
    private JSONObject item(JSONObject r) throws JSONException {
        return idTitle(r).put("ResturantType", typeTitles(r)).put("RateStar", r.getDouble("RateStar"))
                .put("BigPicture", r.getString("BigPicture"));
    }

    Reply cities() throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject c : citiesWithRestaurants()) a.put(idTitle(c));
        return ok(a);
    }

    Reply regions(String cityId) throws JSONException {
        JSONObject c = cities.get(id(cityId));
        if (c == null) return error("شهر یافت نشد");
        JSONArray a = new JSONArray();
        for (JSONObject r : list(c.getJSONArray("Regions"))) a.put(idTitle(r));
        return ok(a);
    }

    Reply filters() throws JSONException {
        return ok(new JSONObject().put("ResturantType", data.getJSONArray("restaurantTypes"))
                .put("FoodType", data.getJSONArray("foodTypes")));
    }

    JSONArray posts(int max) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : posts.subList(0, Math.min(max, posts.size())))
            a.put(idTitle(p).put("HtmlBody", p.getString("HtmlBody")).put("PublishDate", p.getString("PublishDate"))
                    .put("Picture", p.getString("Picture")));
        return a;
    }

    Reply home() throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject c : citiesWithRestaurants()) {
            JSONArray l = new JSONArray();
            for (JSONObject r : rests.values())
                if (r.getInt("CityId") == c.getInt("Id") && has(r.getJSONArray("Flags"), "Selected")) l.put(item(r));
            a.put(idTitle(c).put("List", l));
        }
        return ok(new JSONObject().put("City", a).put("Posts", posts(3)));
    }

    Reply restaurant(String restId, Account user) throws JSONException {
        JSONObject r = rests.get(id(restId));
        if (r == null) return error("رستوران یافت نشد");
        JSONArray regions = new JSONArray(), regionIds = r.getJSONArray("RegionIds"), menu = new JSONArray();
        for (JSONObject g : list(cities.get(r.getInt("CityId")).getJSONArray("Regions")))
            if (has(regionIds, g.getInt("Id"))) regions.put(new JSONObject().put("Title", g.getString("Title")));
        for (JSONObject m : list(r.getJSONArray("Menu"))) {
            JSONArray fs = new JSONArray();
            for (JSONObject f : list(m.getJSONArray("Foods")))
                fs.put(idTitle(f).put("Picture", f.getString("Picture")).put("Description", f.getString("Description"))
                        .put("Liked", user != null && user.likedFoods.contains(f.getInt("Id")))
                        .put("isPopular", f.getBoolean("isPopular")).put("Price", f.getInt("Price"))
                        .put("Discount", f.getInt("Discount")));
            menu.put(idTitle(m).put("Icon", m.getString("Icon")).put("Foods", fs));
        }
        JSONObject o = new JSONObject().put("Title", r.getString("Title"))
                .put("City", cities.get(r.getInt("CityId")).getString("Title")).put("ResturantType", typeTitles(r))
                .put("LikeStatus", user != null && user.likedRests.contains(r.getInt("Id")))
                .put("RegionsInResturant", regions).put("ResturantGalleries", r.getJSONArray("Gallery"))
                .put("ResturantWorkTimes", r.getJSONArray("WorkTimes")).put("FoodMenu", menu)
                .put("Map_XPosition", String.valueOf(r.getDouble("Lat"))).put("Map_YPosition", String.valueOf(r.getDouble("Lng")));
        for (String k : new String[]{"Address", "Tel", "ShoppingText", "ShoppingUrl", "Instagram", "MrRepotDate", "Unit",
                "PriceLevel", "Picture", "MrReport"}) o.put(k, r.get(k));
        return ok(o);
    }

    Reply comments(JSONObject p) throws JSONException {
        List<JSONObject> l = comments.get(p.optInt("ResturantId", -1));
        int from = (p.optInt("Page", 1) - 1) * PAGE;
        if (l == null || from < 0 || from >= l.size()) return error("نظری یافت نشد");
        return ok(new JSONArray(l.subList(from, Math.min(from + PAGE, l.size()))));
    }

    Reply addComment(JSONObject p, Account user) throws JSONException {
        int restId = p.optInt("ResturantId", -1), emojy = p.optInt("Emojy", 0);
        String text = p.optString("Comment").trim();
        if (!rests.containsKey(restId)) return error("رستوران یافت نشد");
        if (emojy < 1 || emojy > 3) return error("لطفا امتیاز خود را انتخاب کنید");
        if (text.isEmpty()) return error("لطفا نظر خود را بنویسید");
        comments.computeIfAbsent(restId, k -> new ArrayList<>()).add(0, new JSONObject().put("ResturantId", restId)
                .put("Name", user.name).put("Picture", user.picture)
                .put("DateX", new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()))
                .put("Comment", text).put("Emojy", emojy));
        return ok(null);
    }

    private static Reply toggle(Set<Integer> set, int id, boolean exists, String missing) throws JSONException {
        if (!exists) return error(missing);
        if (!set.remove(id)) set.add(id);
        return ok(null);
    }

    Reply likeRestaurant(JSONObject p, Account user) throws JSONException {
        int id = p.optInt("Id", -1);
        return toggle(user.likedRests, id, rests.containsKey(id), "رستوران یافت نشد");
    }

    Reply likeFood(JSONObject p, Account user) throws JSONException {
        int id = p.optInt("Id", -1);
        return toggle(user.likedFoods, id, foods.containsKey(id), "غذا یافت نشد");
    }

    Reply likedFoods(Account user) throws JSONException {
        JSONArray a = new JSONArray();
        for (int id : user.likedFoods) {
            JSONObject f = foods.get(id), r = foodRest.get(id);
            a.put(idTitle(f).put("Picture", f.getString("Picture")).put("Description", f.getString("Description"))
                    .put("Price", f.getInt("Price")).put("Discount", f.getInt("Discount")).put("Unit", r.getString("Unit"))
                    .put("ResturantId", r.getInt("Id")).put("ResturantTitle", r.getString("Title")));
        }
        return ok(a);
    }

    private static Set<Integer> ids(String csv) {
        Set<Integer> s = new HashSet<>();
        for (String x : csv.split(",")) if (!x.trim().isEmpty()) s.add(id(x));
        return s;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Restaurants meeting every given criterion; nearest first when IsNear. */
    Reply search(JSONObject p, Account user) throws JSONException {
        int cityId = p.optInt("CityId", -1), regionId = p.optInt("RegionId", -1), level = p.optInt("PriceLevel", -1);
        String text = p.optString("Search").trim().toLowerCase(Locale.ROOT);
        Set<Integer> typeIds = ids(p.optString("TypeIds")), foodTypeIds = ids(p.optString("FoodTypeIds"));
        boolean near = "true".equalsIgnoreCase(p.optString("IsNear"));
        double lat = p.optDouble("Lat", 0), lng = p.optDouble("Lng", 0);
        List<JSONObject> found = new ArrayList<>();
        Map<JSONObject, Double> dist = new HashMap<>();
        rests:
        for (JSONObject r : rests.values()) {
            if (cityId > 0 && r.getInt("CityId") != cityId) continue;
            if (regionId > 0 && !has(r.getJSONArray("RegionIds"), regionId)) continue;
            if (level > 0 && r.getInt("PriceLevel") != level) continue;
            if (!r.getString("Title").toLowerCase(Locale.ROOT).contains(text)) continue;
            for (String[] f : FLAGS)
                if ("1".equals(p.optString(f[0])) && !has(r.getJSONArray("Flags"), f[1])) continue rests;
            if ("1".equals(p.optString("Like")) && (user == null || !user.likedRests.contains(r.getInt("Id")))) continue;
            if (!typeIds.isEmpty() && !matchesAny(r.getJSONArray("TypeIds"), typeIds)) continue;
            if (!foodTypeIds.isEmpty()) {
                JSONArray served = new JSONArray();
                for (JSONObject m : list(r.getJSONArray("Menu")))
                    for (JSONObject f : list(m.getJSONArray("Foods"))) served.put(f.getInt("FoodTypeId"));
                if (!matchesAny(served, foodTypeIds)) continue;
            }
            if (near) {
                double d = km(lat, lng, r.getDouble("Lat"), r.getDouble("Lng"));
                if (d > 10) continue;
                dist.put(r, d);
            }
            found.add(r);
        }
        if (near) found.sort((a, b) -> Double.compare(dist.get(a), dist.get(b)));
        JSONArray a = new JSONArray();
        for (JSONObject r : found) a.put(item(r));
        return ok(a);
    }

    private static boolean matchesAny(JSONArray a, Set<Integer> wanted) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (wanted.contains(a.getInt(i))) return true;
        return false;
    }
}
