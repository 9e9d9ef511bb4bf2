/*
 * Stand-in (see BackendServer): the state and the work of the backend. It holds the seed from
 * backend-seed.json and the users, tokens, ratings, favourites, POIs and uploads that requests
 * add. Answers are Gson trees in the shapes the app's entity classes read; names come in the
 * request's language ("en" or "de", English otherwise).
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;

final class Backend {

    private static final double DEFAULT_RADIUS = 50_000;
    private static final double DEFAULT_CORRIDOR = 10_000;
    private static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    private final JsonObject seed;
    private final Map<Long, JsonObject> ratingCategories = new HashMap<>();
    private final Map<Long, JsonObject> attributes = new LinkedHashMap<>();
    private final Map<Long, JsonObject> categories = new LinkedHashMap<>();
    private final Map<Long, JsonObject> motorways = new LinkedHashMap<>();
    private final Map<Long, JsonObject> countries = new LinkedHashMap<>();
    private final Map<Long, JsonObject> currencies = new LinkedHashMap<>();
    /** POIs in the shape the app sends them (AddPoi) plus id and images. */
    private final Map<Long, JsonObject> pois = new TreeMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Rating> ratings = new ArrayList<>();
    private final Map<String, BackendServer.Reply> uploads = new HashMap<>();

    static final class User {
        String username, email, firstName, lastName, phoneNumber, coverImage, profilePicture;
        transient String password;
        transient Set<Long> favourites = new LinkedHashSet<>();
    }

    static final class Rating {
        long poi;
        String device;
        String user;
        Map<Long, Float> values = new TreeMap<>();
    }

    Backend() {
        seed = JsonParser.parseReader(new InputStreamReader(
                Backend.class.getResourceAsStream("/backend-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        index(seed, "ratingCategories", ratingCategories);
        index(seed, "attributes", attributes);
        index(seed, "motorways", motorways);
        index(seed, "countries", countries);
        index(seed, "currencies", currencies);
        for (JsonElement parent : seed.getAsJsonArray("categories")) {
            categories.put(id(parent), parent.getAsJsonObject());
            for (JsonElement child : parent.getAsJsonObject().getAsJsonArray("children")) {
                child.getAsJsonObject().addProperty("parentId", id(parent));
                categories.put(id(child), child.getAsJsonObject());
            }
        }
        for (JsonElement u : seed.getAsJsonArray("users")) {
            User user = BackendServer.GSON.fromJson(u, User.class);
            user.password = u.getAsJsonObject().get("password").getAsString();
            user.favourites = new LinkedHashSet<>();
            u.getAsJsonObject().getAsJsonArray("favourites").forEach(f -> user.favourites.add(f.getAsLong()));
            users.put(user.username.toLowerCase(), user);
        }
        for (JsonElement row : seed.getAsJsonArray("pois")) {
            addSeedPoi(row.getAsJsonArray());
        }
        for (JsonElement r : seed.getAsJsonArray("ratings")) {
            JsonObject o = r.getAsJsonObject();
            Rating rating = new Rating();
            rating.poi = o.get("poi").getAsLong();
            rating.device = o.get("device").getAsString();
            rating.user = str(o, "user");
            o.getAsJsonObject("values").entrySet().forEach(e -> rating.values.put(Long.parseLong(e.getKey()), e.getValue().getAsFloat()));
            ratings.add(rating);
        }
    }

    private static void index(JsonObject seed, String name, Map<Long, JsonObject> into) {
        seed.getAsJsonArray(name).forEach(e -> into.put(id(e), e.getAsJsonObject()));
    }

    /** Expands a compact seed row into the stored shape. */
    private void addSeedPoi(JsonArray row) {
        long id = pois.size() + 1;
        JsonObject poi = new JsonObject();
        poi.addProperty("id", id);
        poi.addProperty("name", row.get(0).getAsString());
        poi.addProperty("mainCategory", row.get(1).getAsLong());
        poi.addProperty("motorway", row.get(2).getAsLong());
        poi.addProperty("motorwayExit", row.get(3).getAsString());
        poi.add("location", location(row.get(4).getAsDouble(), row.get(5).getAsDouble()));
        poi.addProperty("zip", row.get(6).getAsString());
        poi.addProperty("city", row.get(7).getAsString());
        poi.addProperty("address", row.get(8).getAsString());
        poi.addProperty("country", 1);
        String[] phone = row.get(9).getAsString().split(" ");
        JsonObject phoneJson = new JsonObject();
        phoneJson.addProperty("countryCode", "49");
        phoneJson.addProperty("prefix", phone[0]);
        phoneJson.addProperty("lineNumber", phone[1]);
        poi.add("phone", phoneJson);
        if (!row.get(10).isJsonNull()) {
            boolean allDay = row.get(10).getAsString().equals("24h");
            JsonObject hours = new JsonObject();
            for (String day : DAYS) {
                JsonObject hour = new JsonObject();
                boolean closed = !allDay && day.equals("sunday");
                hour.addProperty("from", allDay || closed ? "00:00" : "06:00");
                hour.addProperty("until", allDay ? "24:00" : closed ? "00:00" : "22:00");
                hours.add(day, hour);
            }
            poi.add("openingHours", hours);
        }
        JsonArray values = new JsonArray();
        for (Map.Entry<String, JsonElement> e : row.get(11).getAsJsonObject().entrySet()) {
            String type = attributes.get(Long.parseLong(e.getKey())).get("type").getAsString();
            JsonObject value = new JsonObject();
            value.addProperty(type.equals("Basic") ? "selected" : type.toLowerCase(), e.getValue().getAsString());
            if (type.equals("Price")) {
                value.addProperty("currency", 1);
            }
            JsonObject attribute = new JsonObject();
            attribute.addProperty("id", Long.parseLong(e.getKey()));
            attribute.add("value", value);
            values.add(attribute);
        }
        poi.add("attributes", values);
        JsonArray images = new JsonArray();
        images.add("/images/poi-" + id + "-1.png");
        images.add("/images/poi-" + id + "-2.png");
        poi.add("images", images);
        if (row.size() > 12) {
            row.get(12).getAsJsonObject().entrySet().forEach(e -> poi.add(e.getKey(), e.getValue()));
        }
        pois.put(id, poi);
    }

    /** Routes a request; returns a tree (200), a Reply, or null (204). */
    Object handle(BackendServer.Req r) {
        Matcher m;
        if (r.is("GET", "/api/attributes")) return listAttributes(r);
        if (r.is("GET", "/api/categories")) return listCategories(r);
        if (r.is("GET", "/api/motorways")) return listMotorways(r);
        if (r.is("GET", "/api/notifications")) return listNotifications(r);
        if (r.is("GET", "/api/notifications/count")) return notificationCount(r);
        if (r.is("GET", "/api/countries")) return listCountries(r);
        if (r.is("GET", "/api/currencies")) return listCurrencies(r);
        if ((m = r.match("GET", "/api/categories/(\\d+)/attributes")) != null) return categoryAttributes(r, Long.parseLong(m.group(1)));
        if (r.is("GET", "/api/pois")) return searchPois(r);
        if ((m = r.match("GET", "/api/pois/(\\d+)")) != null) return render(r, poi(r, Long.parseLong(m.group(1))), r.q("uuid"));
        if (r.is("POST", "/api/pois")) return savePoi(r, null);
        if ((m = r.match("PUT", "/api/pois/(\\d+)")) != null) return savePoi(r, poi(r, Long.parseLong(m.group(1))));
        if ((m = r.match("POST", "/api/pois/(\\d+)/ratings")) != null) return rate(r, poi(r, Long.parseLong(m.group(1))));
        if (r.is("POST", "/api/favourites") || r.is("DELETE", "/api/favourites")) return favourite(r);
        if (r.is("GET", "/api/user/favourites")) return myPois(r, true);
        if (r.is("GET", "/api/user/ratings")) return myPois(r, false);
        if (r.is("POST", "/api/register")) return register(r);
        if (r.is("POST", "/api/register/validate")) return validateRegistration(r);
        if (r.is("POST", "/api/login")) return login(r);
        if (r.is("POST", "/api/password/reset")) return passwordReset(r);
        if (r.is("PUT", "/api/user/password")) return updatePassword(r);
        if (r.is("GET", "/api/user")) return userJson(user(r));
        if (r.is("PUT", "/api/user")) return updateUser(r);
        if ((m = r.match("POST", "/api/user/(cover-image|profile-image)")) != null) return upload(r, m.group(1).equals("cover-image"));
        if ((m = r.match("GET", "/uploads/([\\w.-]+)")) != null && uploads.containsKey(m.group(1))) return uploads.get(m.group(1));
        if ((m = r.match("GET", "/images/([\\w.-]+)\\.png")) != null) return BackendServer.png(m.group(1));
        if (r.is("GET", "/maps/api/place/textsearch/json")) return places(r);
        throw notFound(r);
    }

    // ---- lists -------------------------------------------------------------------------------

    private boolean changedSince(JsonObject item, Date since) {
        return since == null || date(item.has("updated") ? item.get("updated").getAsString() : seed.get("updated").getAsString()).after(since);
    }

    private JsonArray listAttributes(BackendServer.Req r) {
        Date since = r.date("date");
        JsonArray list = new JsonArray();
        for (JsonObject a : attributes.values()) {
            if (changedSince(a, since)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", id(a));
                o.addProperty("name", text(a, r));
                o.addProperty("icon", r.base + "/images/attribute-" + id(a) + ".png");
                o.addProperty("isDeleted", a.has("isDeleted"));
                list.add(o);
            }
        }
        return list;
    }

    /** Main categories with all their sub-categories, when any of them changed since the date. */
    private JsonArray listCategories(BackendServer.Req r) {
        Date since = r.date("date");
        JsonArray list = new JsonArray();
        for (JsonElement parent : seed.getAsJsonArray("categories")) {
            boolean changed = changedSince(parent.getAsJsonObject(), since);
            for (JsonElement child : parent.getAsJsonObject().getAsJsonArray("children")) {
                changed |= changedSince(child.getAsJsonObject(), since);
            }
            if (changed) {
                list.add(categoryJson(r, parent.getAsJsonObject()));
            }
        }
        return list;
    }

    private JsonObject categoryJson(BackendServer.Req r, JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(c));
        o.addProperty("name", text(c, r));
        o.addProperty("icon", r.base + "/images/category-" + id(c) + ".png");
        o.addProperty("parentId", c.has("parentId") ? c.get("parentId").getAsLong() : 0);
        o.addProperty("isDeleted", false);
        o.addProperty("isMain", !c.has("parentId"));
        JsonArray children = new JsonArray();
        if (c.has("children")) {
            c.getAsJsonArray("children").forEach(child -> children.add(categoryJson(r, child.getAsJsonObject())));
        }
        o.add("children", children);
        JsonArray rcs = new JsonArray();
        if (c.has("ratingCategories")) {
            for (JsonElement rc : c.getAsJsonArray("ratingCategories")) {
                JsonObject rco = new JsonObject();
                rco.addProperty("id", rc.getAsLong());
                rco.addProperty("name", text(ratingCategories.get(rc.getAsLong()), r));
                rcs.add(rco);
            }
        }
        o.add("ratingCategories", rcs);
        return o;
    }

    private JsonArray listMotorways(BackendServer.Req r) {
        Date since = r.date("date");
        JsonArray list = new JsonArray();
        for (JsonObject mw : motorways.values()) {
            if (changedSince(mw, since)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", id(mw));
                o.addProperty("name", mw.get("name").getAsString());
                o.addProperty("isDeleted", mw.has("isDeleted"));
                list.add(o);
            }
        }
        return list;
    }

    /** Newest first. */
    private JsonArray listNotifications(BackendServer.Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            JsonArray texts = n.getAsJsonArray(n.has(r.locale) ? r.locale : "en");
            JsonObject o = new JsonObject();
            o.addProperty("id", id(n));
            o.addProperty("title", texts.get(0).getAsString());
            o.addProperty("lead", texts.get(1).getAsString());
            o.addProperty("text", texts.get(2).getAsString());
            o.addProperty("image", r.base + "/images/notification-" + id(n) + ".png");
            o.addProperty("date", n.get("date").getAsString());
            list.add(o);
        }
        List<JsonElement> sorted = new ArrayList<>();
        list.forEach(sorted::add);
        sorted.sort(Comparator.comparing((JsonElement n) -> n.getAsJsonObject().get("date").getAsString()).reversed());
        JsonArray result = new JsonArray();
        sorted.forEach(result::add);
        return result;
    }

    private JsonObject notificationCount(BackendServer.Req r) {
        Date since = r.date("date");
        int count = 0;
        for (JsonElement n : seed.getAsJsonArray("notifications")) {
            if (since == null || date(n.getAsJsonObject().get("date").getAsString()).after(since)) {
                count++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        return o;
    }

    private JsonArray listCountries(BackendServer.Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject c : countries.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id(c));
            o.addProperty("code", c.get("code").getAsString());
            o.addProperty("name", text(c, r));
            list.add(o);
        }
        return list;
    }

    private JsonArray listCurrencies(BackendServer.Req r) {
        JsonArray list = new JsonArray();
        currencies.values().forEach(list::add);
        return list;
    }

    /** The features a POI of the category can have, without values. */
    private JsonArray categoryAttributes(BackendServer.Req r, long categoryId) {
        JsonObject c = categories.get(categoryId);
        if (c == null) {
            throw notFound(r);
        }
        JsonArray list = new JsonArray();
        if (c.has("attributes")) {
            for (JsonElement id : c.getAsJsonArray("attributes")) {
                JsonObject a = attributes.get(id.getAsLong());
                JsonObject o = new JsonObject();
                o.addProperty("id", id(a));
                o.addProperty("name", text(a, r));
                o.addProperty("icon", r.base + "/images/attribute-" + id(a) + ".png");
                o.addProperty("type", a.get("type").getAsString());
                list.add(o);
            }
        }
        return list;
    }

    // ---- POIs --------------------------------------------------------------------------------

    private JsonObject poi(BackendServer.Req r, long id) {
        JsonObject poi = pois.get(id);
        if (poi == null) {
            throw notFound(r);
        }
        return poi;
    }

    /**
     * Around a centre (radius "distance" in metres, 50 km when not given), or along the route from
     * start to end (a corridor "distance" metres wide to each side, 10 km when not given; the
     * stand-in's route is the straight line, sent back encoded in meta.route), by part of the
     * name, by motorways, by categories (a main category takes in its sub-categories) and by
     * features (all of them present). POIs marked as closed are left out.
     */
    private JsonObject searchPois(BackendServer.Req r) {
        Double cLat = r.d("centerLat"), cLon = r.d("centerLon");
        Double sLat = r.d("startLat"), sLon = r.d("startLon"), eLat = r.d("endLat"), eLon = r.d("endLon");
        boolean around = cLat != null && cLon != null;
        boolean route = sLat != null && sLon != null && eLat != null && eLon != null;
        Double distance = r.d("distance");
        String query = r.q("query") == null ? "" : r.q("query").trim().toLowerCase();
        List<Long> mws = r.longs("motorways"), cats = r.longs("categories"), attrs = r.longs("attributes");
        Map<JsonObject, Double> found = new LinkedHashMap<>();
        for (JsonObject poi : pois.values()) {
            double lat = poi.getAsJsonObject("location").get("lat").getAsDouble();
            double lon = poi.getAsJsonObject("location").get("lon").getAsDouble();
            long category = poi.get("mainCategory").getAsLong();
            double key = 0;
            if (bool(poi, "markAsClosed")
                    || !poi.get("name").getAsString().toLowerCase().contains(query)
                    || !mws.isEmpty() && !mws.contains(num(poi, "motorway"))
                    || !cats.isEmpty() && !cats.contains(category) && !cats.contains(num(categories.get(category), "parentId"))
                    || !attrs.stream().allMatch(a -> hasFeature(poi, a))) {
                continue;
            }
            if (around) {
                key = Geo.distance(cLat, cLon, lat, lon);
                if (key > (distance == null ? DEFAULT_RADIUS : distance)) continue;
            }
            if (route) {
                double[] along = Geo.alongSegment(sLat, sLon, eLat, eLon, lat, lon);
                if (along[1] > (distance == null ? DEFAULT_CORRIDOR : distance)) continue;
                key = along[0];
            }
            found.put(poi, key);
        }
        List<JsonObject> order = new ArrayList<>(found.keySet());
        if (around || route) {
            order.sort(Comparator.comparing(found::get));
        } else {
            order.sort(Comparator.comparing(p -> p.get("name").getAsString()));
        }
        JsonArray points = new JsonArray();
        order.forEach(p -> points.add(render(r, p, null)));
        JsonObject o = new JsonObject();
        o.add("points", points);
        if (route) {
            JsonObject meta = new JsonObject();
            meta.addProperty("route", Geo.encode(new double[][]{{sLat, sLon}, {eLat, eLon}}));
            o.add("meta", meta);
        }
        return o;
    }

    /** A yes for a plain feature, a price or a quantity above 0 for the others. */
    private static boolean hasFeature(JsonObject poi, long attributeId) {
        for (JsonElement a : poi.getAsJsonArray("attributes")) {
            JsonObject value = a.getAsJsonObject().getAsJsonObject("value");
            if (id(a) == attributeId && value != null) {
                String quantity = str(value, "quantity");
                return "yes".equalsIgnoreCase(str(value, "selected")) || str(value, "price") != null
                        || quantity != null && quantity.matches("\\d+") && Integer.parseInt(quantity) > 0;
            }
        }
        return false;
    }

    /** The POI as the app reads it (PointOfInterest); the device's rating when uuid is given. */
    private JsonObject render(BackendServer.Req r, JsonObject poi, String uuid) {
        long id = id(poi);
        JsonObject category = categories.get(poi.get("mainCategory").getAsLong());
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", str(poi, "name"));
        // The main category: the form that adds and edits POIs offers the main categories only.
        o.addProperty("categoryId", category.has("parentId") ? category.get("parentId").getAsLong() : id(category));
        o.addProperty("categoryName", text(category, r));
        o.add("location", poi.get("location"));
        for (String key : new String[]{"company", "address", "zip", "city", "email", "motorwayExit", "website", "contactPerson", "description"}) {
            o.addProperty(key, str(poi, key));
        }
        Long country = num(poi, "country");
        if (country != null && countries.containsKey(country)) {
            o.addProperty("countryId", country);
            o.addProperty("country", text(countries.get(country), r));
        }
        Long motorway = num(poi, "motorway");
        if (motorway != null && motorways.containsKey(motorway)) {
            o.addProperty("motorwayId", motorway);
            o.addProperty("motorway", motorways.get(motorway).get("name").getAsString());
        }
        o.add("phone", poi.get("phone"));
        o.add("openingHours", poi.get("openingHours"));
        o.addProperty("icon", r.base + "/images/category-" + id(category) + ".png");
        JsonArray features = new JsonArray();
        for (JsonElement e : poi.getAsJsonArray("attributes")) {
            JsonObject attribute = attributes.get(id(e));
            JsonObject stored = e.getAsJsonObject().getAsJsonObject("value");
            JsonObject value = new JsonObject();
            Long currency = stored == null ? null : num(stored, "currency");
            for (String key : new String[]{"selected", "price", "quantity"}) {
                value.addProperty(key, stored == null ? null : str(stored, key));
            }
            if (currency != null && currencies.containsKey(currency)) {
                value.addProperty("currencyId", currency);
                value.addProperty("currency", currencies.get(currency).get("name").getAsString());
            }
            JsonObject f = new JsonObject();
            f.addProperty("id", id(attribute));
            f.addProperty("text", text(attribute, r));
            f.addProperty("icon", r.base + "/images/attribute-" + id(attribute) + ".png");
            f.addProperty("type", attribute.get("type").getAsString());
            f.add("value", value);
            features.add(f);
        }
        o.add("attributes", features);
        JsonArray cats = new JsonArray();
        cats.add(categoryJson(r, category));
        o.add("categories", cats);
        JsonArray images = new JsonArray();
        poi.getAsJsonArray("images").forEach(i -> images.add(i.getAsString().startsWith("/") ? r.base + i.getAsString() : i.getAsString()));
        o.add("images", images);
        o.add("ratings", ratingsJson(r, id, category));
        if (uuid != null) {
            JsonArray current = new JsonArray();
            for (Rating rating : ratings) {
                if (rating.poi == id && uuid.equals(rating.device)) {
                    rating.values.forEach((rc, v) -> {
                        JsonObject value = new JsonObject();
                        value.addProperty("categoryId", rc);
                        value.addProperty("value", v);
                        current.add(value);
                    });
                }
            }
            o.add("currentRating", current);
        }
        User user = r.token == null ? null : tokens.get(r.token);
        o.addProperty("isFavourite", user != null && user.favourites.contains(id));
        return o;
    }

    /**
     * Averages of the stored ratings: per rating category, and over all values (total); null (left
     * out) while the POI has no ratings.
     */
    private JsonObject ratingsJson(BackendServer.Req r, long poiId, JsonObject category) {
        float sum = 0;
        int values = 0, count = 0;
        JsonArray cats = new JsonArray();
        for (JsonElement rc : category.getAsJsonArray("ratingCategories")) {
            float catSum = 0;
            int catValues = 0;
            for (Rating rating : ratings) {
                Float v = rating.poi == poiId ? rating.values.get(rc.getAsLong()) : null;
                if (v != null) {
                    catSum += v;
                    catValues++;
                }
            }
            sum += catSum;
            values += catValues;
            JsonObject o = new JsonObject();
            o.addProperty("id", rc.getAsLong());
            o.addProperty("name", text(ratingCategories.get(rc.getAsLong()), r));
            o.addProperty("rating", catValues == 0 ? 0 : catSum / catValues);
            cats.add(o);
        }
        for (Rating rating : ratings) {
            if (rating.poi == poiId) count++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", values == 0 ? 0 : sum / values);
        o.addProperty("count", count);
        o.add("categories", cats);
        return count == 0 ? null : o;
    }

    /** Creates (existing == null) or changes a POI from an AddPoi body; signed-in users only. */
    private Object savePoi(BackendServer.Req r, JsonObject existing) {
        user(r);
        JsonObject body = r.json();
        Problems p = new Problems(r);
        if (str(body, "name") == null || str(body, "name").trim().isEmpty()) p.required("name");
        JsonObject location = body.get("location") instanceof JsonObject ? body.getAsJsonObject("location") : new JsonObject();
        Long category = num(body, "mainCategory");
        Long country = num(body, "country");
        Long motorway = num(body, "motorway");
        for (String c : new String[]{"lat", "lon"}) {
            Double v = location.get(c) == null || location.get(c).isJsonNull() ? null : location.get(c).getAsDouble();
            if (v == null) p.required("location." + c);
            else if (Math.abs(v) > (c.equals("lat") ? 90 : 180)) p.invalid("location." + c);
        }
        if (category == null) p.required("mainCategory");
        else if (!categories.containsKey(category)) p.invalid("mainCategory");
        if (country == null) p.required("country");
        else if (!countries.containsKey(country)) p.invalid("country");
        if (motorway != null && motorway != 0 && !motorways.containsKey(motorway)) p.invalid("motorway");
        String email = str(body, "email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) p.invalid("email");
        if (body.get("openingHours") instanceof JsonObject) {
            for (String day : DAYS) {
                JsonElement hour = body.getAsJsonObject("openingHours").get(day);
                if (hour instanceof JsonObject) {
                    String from = str(hour.getAsJsonObject(), "from"), until = str(hour.getAsJsonObject(), "until");
                    if ((from == null) != (until == null) || from != null && !(from + until).matches("(([01]\\d|2[0-3]):[0-5]\\d|24:00){2}")) {
                        p.invalid("openingHours." + day);
                    }
                }
            }
        }
        JsonArray features = body.get("attributes") instanceof JsonArray ? body.getAsJsonArray("attributes") : new JsonArray();
        if (category != null && categories.containsKey(category)) {
            JsonArray allowed = categories.get(category).getAsJsonArray("attributes");
            for (JsonElement f : features) {
                if (allowed == null || !allowed.contains(f.getAsJsonObject().get("id"))) p.invalid("attributes");
            }
        }
        p.throwIfAny();
        JsonObject poi = new JsonObject();
        for (String key : new String[]{"name", "address", "zip", "city", "motorwayExit", "company", "contactPerson", "email", "website", "description"}) {
            poi.addProperty(key, str(body, key));
        }
        poi.addProperty("id", existing == null ? pois.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1 : id(existing));
        poi.add("location", location(location.get("lat").getAsDouble(), location.get("lon").getAsDouble()));
        // The form offers main categories: a POI edited within its main category keeps its own.
        Long current = existing == null ? null : num(existing, "mainCategory");
        poi.addProperty("mainCategory", current != null && category.equals(num(categories.get(current), "parentId")) ? current : category);
        poi.addProperty("country", country);
        poi.addProperty("motorway", motorway != null && motorway != 0 ? motorway : null);
        poi.add("phone", body.get("phone"));
        poi.add("openingHours", body.get("openingHours"));
        JsonArray stored = new JsonArray();
        for (JsonElement f : features) {
            JsonObject s = new JsonObject();
            s.addProperty("id", id(f));
            s.add("value", f.getAsJsonObject().get("value"));
            stored.add(s);
        }
        poi.add("attributes", stored);
        poi.addProperty("markAsClosed", bool(body, "markAsClosed"));
        poi.add("images", existing == null ? new JsonArray() : existing.getAsJsonArray("images"));
        pois.put(id(poi), poi);
        JsonObject rendered = render(r, poi, null);
        return existing == null ? new BackendServer.Reply(201, rendered) : rendered;
    }

    private static JsonObject location(double lat, double lon) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lon", lon);
        return o;
    }

    /**
     * Stores the device's rating of the POI (values 1 to 5 in the POI's rating categories; 0
     * means not rated), replacing the device's earlier one; a signed-in user's rating counts as
     * theirs too.
     */
    private Object rate(BackendServer.Req r, JsonObject poi) {
        JsonObject body = r.json();
        Problems p = new Problems(r);
        String device = str(body, "device_id");
        if (device == null || device.isEmpty()) p.required("device_id");
        JsonArray allowed = categories.get(poi.get("mainCategory").getAsLong()).getAsJsonArray("ratingCategories");
        Rating rating = new Rating();
        rating.poi = id(poi);
        rating.device = device;
        rating.user = r.token != null && tokens.containsKey(r.token) ? tokens.get(r.token).username : null;
        if (body.get("ratings") instanceof JsonArray) {
            for (JsonElement e : body.getAsJsonArray("ratings")) {
                long rc = e.getAsJsonObject().get("categoryId").getAsLong();
                float value = e.getAsJsonObject().get("value").getAsFloat();
                if (!allowed.contains(e.getAsJsonObject().get("categoryId")) || value < 0 || value > 5) p.invalid("ratings");
                else if (value > 0) rating.values.put(rc, value);
            }
        }
        if (rating.values.isEmpty()) p.required("ratings");
        p.throwIfAny();
        ratings.removeIf(old -> old.poi == rating.poi && (old.device.equals(device) || rating.user != null && rating.user.equals(old.user)));
        ratings.add(rating);
        return null;
    }

    private Object favourite(BackendServer.Req r) {
        User user = user(r);
        long id = poi(r, r.json().get("pointOfInterest").getAsLong()).get("id").getAsLong();
        if (r.method.equals("POST")) user.favourites.add(id);
        else user.favourites.remove(id);
        return null;
    }

    private JsonArray myPois(BackendServer.Req r, boolean favourites) {
        User user = user(r);
        Set<Long> ids = new LinkedHashSet<>();
        if (favourites) {
            ids.addAll(user.favourites);
        } else {
            ratings.stream().filter(rating -> user.username.equals(rating.user)).forEach(rating -> ids.add(rating.poi));
        }
        JsonArray list = new JsonArray();
        ids.stream().filter(pois::containsKey).forEach(id -> list.add(render(r, pois.get(id), null)));
        return list;
    }

    /**
     * Answers the Places text search from the seed's fixed list of addresses. A place matches only
     * when every query word occurs in its address, and matches come back in seed order with just
     * formatted_address, name and geometry. The Places service instead searches its own data,
     * ranks the results and adds fields such as place_id. Here any non-empty key is accepted, and
     * parameters other than key and query are ignored.
     */
    private JsonObject places(BackendServer.Req r) {
        JsonObject o = new JsonObject();
        JsonArray results = new JsonArray();
        o.add("results", results);
        if (r.q("key") == null || r.q("key").isEmpty()) {
            o.addProperty("status", "REQUEST_DENIED");
            o.addProperty("error_message", "The request is missing a valid API key.");
            return o;
        }
        String[] words = r.q("query") == null ? new String[0] : r.q("query").toLowerCase().trim().split("\\s+");
        for (JsonElement e : seed.getAsJsonArray("places")) {
            String address = e.getAsJsonArray().get(0).getAsString();
            boolean match = words.length > 0 && !words[0].isEmpty();
            for (String word : words) match &= address.toLowerCase().contains(word);
            if (match) {
                JsonObject place = new JsonObject();
                place.addProperty("formatted_address", address);
                // The name is the address up to its first comma, where the Places service gives
                // the place's own name.
                place.addProperty("name", address.substring(0, address.indexOf(',')));
                JsonObject geometry = new JsonObject();
                JsonObject location = new JsonObject();
                location.addProperty("lat", e.getAsJsonArray().get(1).getAsDouble());
                location.addProperty("lng", e.getAsJsonArray().get(2).getAsDouble());
                geometry.add("location", location);
                place.add("geometry", geometry);
                results.add(place);
            }
        }
        o.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        return o;
    }

    // ---- users -------------------------------------------------------------------------------

    private User user(BackendServer.Req r) {
        User user = r.token == null ? null : tokens.get(r.token);
        if (user == null) {
            throw new BackendServer.ApiError(401, r.t("Unauthenticated.", "Nicht angemeldet."), null);
        }
        return user;
    }

    private JsonElement userJson(User user) {
        return BackendServer.GSON.toJsonTree(user);
    }

    private User findUser(String name) {
        if (name == null) return null;
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(name) || u.email.equalsIgnoreCase(name)) return u;
        }
        return null;
    }

    private String issueToken(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    /** Checks the registration fields; with onlyGiven, only those present in the body. */
    private void checkRegistration(BackendServer.Req r, JsonObject body, boolean onlyGiven) {
        Problems p = new Problems(r);
        for (String field : new String[]{"firstName", "lastName", "email", "username", "password"}) {
            String value = str(body, field);
            if (value == null && onlyGiven) continue;
            if (value == null || value.trim().isEmpty()) {
                p.required(field);
            } else if (field.equals("email") && !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                p.add(field, "The email must be a valid email address.", "Die E-Mail-Adresse ist ungültig.");
            } else if (field.equals("username") && !value.matches("[\\w.-]{3,30}")) {
                p.add(field, "The username must be 3 to 30 letters, digits, dots, dashes or underscores.",
                        "Der Benutzername muss aus 3 bis 30 Buchstaben, Ziffern, Punkten, Binde- oder Unterstrichen bestehen.");
            } else if ((field.equals("email") || field.equals("username")) && findUser(value) != null) {
                p.add(field, "The " + field + " has already been taken.", "Der Wert für " + field + " ist bereits vergeben.");
            } else if (field.equals("password")) {
                checkPassword(p, value);
            }
        }
        p.throwIfAny();
    }

    private static void checkPassword(Problems p, String password) {
        if (password == null || password.length() < 6) {
            p.add("password", "The password must be at least 6 characters.", "Das Passwort muss mindestens 6 Zeichen lang sein.");
        }
    }

    private Object register(BackendServer.Req r) {
        JsonObject body = r.json();
        checkRegistration(r, body, false);
        User user = new User();
        user.username = str(body, "username");
        user.email = str(body, "email");
        user.firstName = str(body, "firstName");
        user.lastName = str(body, "lastName");
        user.password = str(body, "password");
        users.put(user.username.toLowerCase(), user);
        JsonObject o = new JsonObject();
        o.addProperty("token", issueToken(user));
        o.addProperty("type", "Bearer");
        o.add("user", userJson(user));
        return new BackendServer.Reply(201, o);
    }

    private Object validateRegistration(BackendServer.Req r) {
        checkRegistration(r, r.json(), true);
        return null;
    }

    /** The username or the email, with the password. */
    private JsonObject login(BackendServer.Req r) {
        JsonObject body = r.json();
        User user = findUser(str(body, "username"));
        if (user == null || !user.password.equals(str(body, "password"))) {
            Problems p = new Problems(r);
            p.add("login", "These credentials do not match our records.", "Benutzername oder Passwort ist falsch.");
            throw new BackendServer.ApiError(401, p.message(), p.errors);
        }
        JsonObject o = new JsonObject();
        o.addProperty("token", issueToken(user));
        o.addProperty("type", "Bearer");
        return o;
    }

    private Object passwordReset(BackendServer.Req r) {
        User user = findUser(str(r.json(), "username"));
        if (user == null) {
            Problems p = new Problems(r);
            p.add("username", "We can't find a user with that username.", "Es gibt keinen Benutzer mit diesem Namen.");
            p.throwIfAny();
        }
        // The stand-in sends no mail.
        System.out.println("Backend stand-in: password reset asked for " + user.username + " <" + user.email + ">");
        return null;
    }

    private Object updatePassword(BackendServer.Req r) {
        User user = user(r);
        String password = str(r.json(), "password");
        Problems p = new Problems(r);
        checkPassword(p, password);
        p.throwIfAny();
        user.password = password;
        return null;
    }

    /** First and last name are required; a phone number that is left out is removed. */
    private JsonElement updateUser(BackendServer.Req r) {
        User user = user(r);
        JsonObject body = r.json();
        Problems p = new Problems(r);
        for (String field : new String[]{"firstName", "lastName"}) {
            if (str(body, field) == null || str(body, field).trim().isEmpty()) p.required(field);
        }
        p.throwIfAny();
        user.firstName = str(body, "firstName");
        user.lastName = str(body, "lastName");
        user.phoneNumber = str(body, "phoneNumber");
        return userJson(user);
    }

    /** Stores the multipart part "image" and serves it back under /uploads/. */
    private JsonElement upload(BackendServer.Req r, boolean cover) {
        User user = user(r);
        BackendServer.Reply image = r.part("image");
        if (image == null || !image.type.startsWith("image/")) {
            Problems p = new Problems(r);
            p.add("image", "The image must be an image file.", "Das Bild muss eine Bilddatei sein.");
            p.throwIfAny();
        }
        String name = (uploads.size() + 1) + "-" + user.username + (image.type.equals("image/png") ? ".png" : ".jpg");
        uploads.put(name, image);
        if (cover) user.coverImage = r.base + "/uploads/" + name;
        else user.profilePicture = r.base + "/uploads/" + name;
        return userJson(user);
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static BackendServer.ApiError notFound(BackendServer.Req r) {
        return new BackendServer.ApiError(404, r.t("Not found.", "Nicht gefunden."), null);
    }

    /** Collects field messages, answered as 422 {"message", "errors": {field: [messages]}}. */
    private static final class Problems {
        final BackendServer.Req r;
        final JsonObject errors = new JsonObject();

        Problems(BackendServer.Req r) {
            this.r = r;
        }

        void add(String field, String en, String de) {
            if (!errors.has(field)) errors.add(field, new JsonArray());
            errors.getAsJsonArray(field).add(r.t(en, de));
        }

        void required(String field) {
            add(field, "The " + field + " field is required.", "Das Feld " + field + " ist erforderlich.");
        }

        void invalid(String field) {
            if (!errors.has(field)) add(field, "The selected " + field + " is invalid.", "Der Wert für " + field + " ist ungültig.");
        }

        String message() {
            return r.t("The given data was invalid.", "Die Eingaben sind ungültig.");
        }

        void throwIfAny() {
            if (errors.size() > 0) throw new BackendServer.ApiError(422, message(), errors);
        }
    }

    private static long id(JsonElement o) {
        return o.getAsJsonObject().get("id").getAsLong();
    }

    private static String text(JsonObject o, BackendServer.Req r) {
        return o.get(o.has(r.locale) ? r.locale : "en").getAsString();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsLong();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** "yyyy-MM-dd HH:mm:ss" in local time, as the app writes it. */
    static Date date(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
        } catch (ParseException e) {
            throw new BackendServer.ApiError(400, "Bad date: " + s, null);
        }
    }
}
