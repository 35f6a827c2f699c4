// Stand-in for the app's backend (so the app can run and be tested here): not part of the app.
package com.dordelin.mrtaster.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * In-process HTTP server on 127.0.0.1 playing the app's backend: users, one-time codes (sent to
 * {@link #outbox}), bearer tokens, devices and addresses here; the catalogue in {@link Catalog}.
 */
public class Backend {
    static final String NEED_LOGIN = "لطفا ابتدا وارد حساب کاربری خود شوید";
    private static final Set<String> AUTH = new HashSet<>(Arrays.asList("/api/SetUserDevice/Android",
            "/api/ResturantComments", "/api/Favorite/Resturant", "/api/Favorite/Food", "/api/Favorite/Foods",
            "/api/Address", "/api/Address/Add", "/api/Address/Edit", "/api/Address/Delete"));

    /** Every code "sent", as "destination: کد ورود شما 123456". */
    public final List<String> outbox = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final Catalog catalog;
    private final Map<String, Account> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextAddressId = 1;

    /** A user's state. */
    static class Account {
        String userName, name, email, picture;
        int devices;
        final Set<Integer> likedRests = new HashSet<>();
        final Set<Integer> likedFoods = new LinkedHashSet<>();
        final List<JSONObject> addresses = new ArrayList<>();
    }

    /** An HTTP status and body. */
    static class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private Backend() throws IOException, JSONException {
        catalog = new Catalog();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static Backend start() {
        try {
            return new Backend();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Creates the user if new and returns a new token for it. */
    public synchronized String login(String userName, String name) {
        Account a = users.get(userName);
        if (a == null) {
            a = new Account();
            a.userName = userName;
            a.name = name;
            a.email = "";
            a.picture = "https://food-guide.example/images/avatar.png";
            users.put(userName, a);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userName);
        return token;
    }

    /** How many devices the user has registered (0 for an unknown user). */
    public synchronized int deviceCount(String userName) {
        Account a = users.get(userName);
        return a == null ? 0 : a.devices;
    }

    static Reply ok(Object response) throws JSONException {
        JSONObject o = new JSONObject().put("Result", "Ok");
        if (response != null) o.put("Response", response);
        return new Reply(200, o.toString());
    }

    static Reply error(String m) throws JSONException {
        return new Reply(200, new JSONObject().put("Result", "Error").put("Message", m).put("ErrorMsg", m).toString());
    }

    private static Reply grantError(String m) throws JSONException {
        return new Reply(400, new JSONObject().put("error", "invalid_grant").put("error_description", m).toString());
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            JSONObject p = parseBody(ex);
            synchronized (this) {
                Account user = auth != null && auth.startsWith("Bearer ") ? users.get(tokens.get(auth.substring(7).trim())) : null;
                r = route(ex.getRequestMethod(), path, p, user);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, String.valueOf(e));
        }
        byte[] out = r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(r.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A JSON body as is, a form body as an object of strings. */
    private static JSONObject parseBody(HttpExchange ex) throws IOException, JSONException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json")) return body.isEmpty() ? new JSONObject() : new JSONObject(body);
        JSONObject p = new JSONObject();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    private Reply route(String method, String path, JSONObject p, Account user) throws JSONException {
        if (path.equals("/api/test"))
            return !method.equals("GET") ? new Reply(405, "") : user != null ? ok(null) : error(NEED_LOGIN);
        if (!method.equals("POST")) return new Reply(405, "");
        switch (path) {
            case "/api/login": return sendCode(p);
            case "/api/token": return token(p);
            case "/api/CityWithResturant": return catalog.cities();
            case "/api/Filters": return catalog.filters();
            case "/api/SelectedResturantsWithTopPost": return catalog.home();
            case "/api/Posts": return ok(catalog.posts(Integer.MAX_VALUE));
            case "/api/ResturantCommentsList": return catalog.comments(p);
            case "/api/SearchResturants": return catalog.search(p, user);
        }
        if (path.startsWith("/api/Region/")) return catalog.regions(path.substring(12));
        if (path.startsWith("/api/Resturant/")) return catalog.restaurant(path.substring(15), user);
        if (!AUTH.contains(path)) return new Reply(404, "Not found");
        if (user == null) return error(NEED_LOGIN);
        switch (path) {
            case "/api/SetUserDevice/Android":
                user.devices++;
                return ok(null);
            case "/api/ResturantComments": return catalog.addComment(p, user);
            case "/api/Favorite/Resturant": return catalog.likeRestaurant(p, user);
            case "/api/Favorite/Food": return catalog.likeFood(p, user);
            case "/api/Favorite/Foods": return catalog.likedFoods(user);
            case "/api/Address": return ok(new JSONArray(user.addresses));
            case "/api/Address/Delete": {
                JSONObject a = ownAddress(user, p.optInt("Id", -1));
                if (a == null) return error("آدرس یافت نشد");
                user.addresses.remove(a);
                return ok(null);
            }
            default: return saveAddress(p, user, path.endsWith("Edit"));
        }
    }

    private Reply sendCode(JSONObject p) throws JSONException {
        String userName = p.optString("UserName").trim();
        boolean foreign = p.optBoolean("InExternalCountry");
        String email = p.optString("Email").trim();
        if (userName.isEmpty()) return error("شماره موبایل را وارد کنید");
        if (foreign && email.isEmpty()) return error("ایمیل را وارد کنید");
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(userName, code);
        outbox.add((foreign ? email : userName) + ": کد ورود شما " + code);
        return ok(new JSONObject().put("Is_NewUser", !users.containsKey(userName)));
    }

    private Reply token(JSONObject p) throws JSONException {
        String userName = p.optString("username").trim(), code = p.optString("smsCode").trim();
        String name = p.optString("Name").trim();
        if (code.isEmpty() || !code.equals(codes.get(userName))) return grantError("کد وارد شده صحیح نیست");
        boolean isNew = !users.containsKey(userName);
        if (isNew && name.isEmpty()) return grantError("نام را وارد کنید");
        codes.remove(userName);
        String token = login(userName, name);
        Account a = users.get(userName);
        if (isNew) a.email = p.optString("Email");
        return new Reply(200, new JSONObject().put("error", "OK").put("access_token", token)
                .put("Name", a.name).put("userName", a.userName).put("Picture", a.picture).toString());
    }

    private static JSONObject ownAddress(Account user, int id) {
        for (JSONObject a : user.addresses) if (a.optInt("Id") == id) return a;
        return null;
    }

    private Reply saveAddress(JSONObject p, Account user, boolean edit) throws JSONException {
        JSONObject old = edit ? ownAddress(user, p.optInt("Id", -1)) : null;
        if (edit && old == null) return error("آدرس یافت نشد");
        String address = p.optString("Address").trim(), phone = p.optString("Phone").trim();
        double x = p.optDouble("GoogleMapX", 0), y = p.optDouble("GoogleMapY", 0);
        JSONObject city = catalog.city(p.optInt("CityId", -1));
        if (address.isEmpty()) return error("آدرس را وارد کنید");
        if (phone.isEmpty()) return error("شماره تماس را وارد کنید");
        if (x == 0 || y == 0 || Double.isNaN(x) || Double.isNaN(y)) return error("موقعیت را روی نقشه مشخص کنید");
        if (city == null) return error("شهر انتخاب شده معتبر نیست");
        JSONObject a = new JSONObject().put("Id", edit ? old.getInt("Id") : nextAddressId++)
                .put("Title", p.optString("Title")).put("Address", address).put("Phone", phone)
                .put("CityId", city.getInt("Id")).put("CityName", city.getString("Title"))
                .put("GoogleMapX", x).put("GoogleMapY", y);
        if (edit) user.addresses.set(user.addresses.indexOf(old), a);
        else user.addresses.add(a);
        return ok(null);
    }
}
