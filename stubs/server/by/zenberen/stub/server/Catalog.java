/*
 * Keeps the catalog in id-ordered maps; every query method picks the items whose time is at or
 * after `since`, builds them into JSON objects with upper-case keys, and passes the list to
 * page(), which cuts out one page and reports its totals. page() treats a page number below 1 as
 * the first, and computes offsets as long, so a size of NO_PAGING (Integer.MAX_VALUE) yields one
 * page with every item instead of overflowing. Each element's PROPERTIES come from a fixed set of
 * ids plus its own `properties` entries, and property() leaves out any whose value is null.
 * Reviews are ordered by their parsed date and then by `order`, newest first. The methods that
 * change data stamp the changed item with now() and raise `version`; deleteElement also stamps the
 * element's category, because its ELEMENTS_COUNT changed.
 */
package by.zenberen.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The backend's data, loaded from the JSON files in data/ and changed by the test API. Every item
 * keeps the time (epoch seconds) it last changed, and deletions are logged with their time, so
 * TIMESTAMP and ACTION=deleted queries can answer what changed since then. Items from the files
 * count as changed LOAD_AGE before the load. All methods lock this object.
 */
final class Catalog {

    static final long LOAD_AGE = 3 * 24 * 3600;
    static final DateTimeFormatter REVIEW_DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
    static final int NO_PAGING = Integer.MAX_VALUE;

    static final class Category {
        int id, parent, sort;
        String name, nameEn;
        JsonArray propertyTypes;
        long time;
    }

    static final class Element {
        int id, category, sort, topic;
        String name, nameEn, address, addressEn, location, locationEn, site, siteEn, latLon;
        String promotion, promotionEn, discount, discountEn, image;
        List<String> phones, workTime;
        Double rating;
        JsonArray properties;
        long time;
    }

    static final class Address {
        int id, house, type;
        String street, streetEn, building;
        double lat, lon;
        long time;
    }

    static final class Review {
        int topic, rate;
        String author, text, date;
        long order;
    }

    static final class Bank {
        int id, section;
        String name;
    }

    static final class Stop {
        int id;
        String name, nameEn;
        double lat, lon;
    }

    static final class Route {
        int id;
        String name, nameEn, type;
        List<Integer> stops;
    }

    static final class MapFile {
        String lang, file, md5;
        byte[] bytes;
        long time;
    }

    private final Path dir;
    private final Map<Integer, Category> categories = new TreeMap<>();
    private final Map<Integer, Element> elements = new TreeMap<>();
    private final Map<Integer, Address> addresses = new TreeMap<>();
    private final List<Review> reviews = new ArrayList<>();
    private final Map<Integer, Long> deletedSections = new LinkedHashMap<>();
    private final Map<Integer, Long> deletedElements = new LinkedHashMap<>();
    private final Map<Integer, Long> deletedAddresses = new LinkedHashMap<>();
    private final Map<String, Bank[]> bankSections = new HashMap<>();
    private final Map<String, Bank[]> bankPartners = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, Long> pictureTimes = new HashMap<>();
    final Stop[] stops;
    final Route[] routes;
    private final String mapName;
    private final List<MapFile> maps = new ArrayList<>();
    private long reviewOrder;
    private int version;
    /** Set by the tests: exchange.php answers 500 and the CityGuideDB zip is dropped unanswered. */
    volatile boolean failing;
    /** Set by the tests: requests for this path, on any backend host, answer 500; null for none. */
    volatile String failingPath;

    Catalog(Path dir) throws IOException {
        this.dir = dir;
        Gson gson = new Gson();
        long loaded = now() - LOAD_AGE;

        JsonObject json = read("categories.json");
        for (Category c : gson.fromJson(json.get("categories"), Category[].class)) {
            c.time = loaded;
            categories.put(c.id, c);
        }
        for (JsonElement id : json.getAsJsonArray("deleted")) {
            deletedSections.put(id.getAsInt(), loaded);
        }

        json = read("elements.json");
        for (Element e : gson.fromJson(json.get("elements"), Element[].class)) {
            e.time = loaded;
            elements.put(e.id, e);
            if (e.image != null && !pictures.containsKey(e.image)) {
                pictures.put(e.image, Files.readAllBytes(dir.resolve("images").resolve(e.image)));
                pictureTimes.put(e.image, loaded);
            }
        }
        for (JsonElement id : json.getAsJsonArray("deleted")) {
            deletedElements.put(id.getAsInt(), loaded);
        }

        json = read("addresses.json");
        for (Address a : gson.fromJson(json.get("addresses"), Address[].class)) {
            a.time = loaded;
            addresses.put(a.id, a);
        }
        for (JsonElement id : json.getAsJsonArray("deleted")) {
            deletedAddresses.put(id.getAsInt(), loaded);
        }

        for (Review r : gson.fromJson(read("reviews.json").get("reviews"), Review[].class)) {
            r.order = reviewOrder++;
            reviews.add(r);
        }

        json = read("banks.json");
        for (String lang : new String[]{"ru", "en"}) {
            JsonObject banks = json.getAsJsonObject(lang);
            bankSections.put(lang, gson.fromJson(banks.get("sections"), Bank[].class));
            bankPartners.put(lang, gson.fromJson(banks.get("partners"), Bank[].class));
        }

        json = read("transport.json");
        stops = gson.fromJson(json.get("stops"), Stop[].class);
        routes = gson.fromJson(json.get("routes"), Route[].class);

        json = read("maps.json");
        mapName = json.get("map").getAsString();
        for (MapFile m : gson.fromJson(json.get("langs"), MapFile[].class)) {
            m.bytes = Files.readAllBytes(dir.resolve("maps").resolve(m.file));
            m.md5 = md5(m.bytes);
            m.time = loaded;
            maps.add(m);
        }
    }

    private JsonObject read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                s.append(String.format("%02x", b));
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Wall-clock seconds; java.time is not redirected to Robolectric's fake clock. */
    static long now() {
        return Instant.now().getEpochSecond();
    }

    /** Grows on every change, so built databases know when they are stale. */
    synchronized int version() {
        return version;
    }

    // Answers of exchange.php

    static JsonObject page(List<? extends JsonElement> items, int page, int size) {
        JsonArray result = new JsonArray();
        long from = (long) Math.max(page, 1) - 1;
        from *= size;
        for (long i = from; i < items.size() && i < from + size; i++) {
            result.add(items.get((int) i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("ALL", items.size());
        o.addProperty("COUNT", result.size());
        o.add("RESULT", result);
        return o;
    }

    synchronized JsonObject sections(long since, int page, int size) {
        List<JsonObject> list = new ArrayList<>();
        for (Category c : categories.values()) {
            if (c.time >= since) {
                list.add(categoryJson(c));
            }
        }
        return page(list, page, size);
    }

    private JsonObject categoryJson(Category c) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", c.id);
        o.addProperty("NAME", c.name);
        o.addProperty("IBLOCK_SECTION_ID", c.parent);
        o.addProperty("SORT", c.sort);
        int count = 0;
        for (Element e : elements.values()) {
            if (e.category == c.id) {
                count++;
            }
        }
        o.addProperty("ELEMENTS_COUNT", count);
        o.addProperty("UF_EN_NAME", c.nameEn);
        JsonArray types = new JsonArray();
        for (JsonElement t : c.propertyTypes) {
            JsonObject in = t.getAsJsonObject();
            JsonObject p = new JsonObject();
            p.addProperty("ID", in.get("id").getAsInt());
            p.addProperty("NAME", in.get("name").getAsString());
            p.addProperty("FILTRABLE", in.get("filterable").getAsBoolean() ? "Y" : "N");
            p.addProperty("MULTIPLE", in.get("multiple").getAsBoolean() ? "Y" : "N");
            p.addProperty("SORT", in.get("sort").getAsInt());
            p.addProperty("ENG", in.get("eng").getAsInt());
            if (in.has("values")) {
                p.add("VALUE", in.get("values").deepCopy());
            }
            types.add(p);
        }
        o.add("PROPERTY", types);
        return o;
    }

    synchronized JsonObject elements(long since, int section, int page, int size, int lastReviews, int imageSize) {
        List<Element> found = new ArrayList<>();
        for (Element e : elements.values()) {
            if (e.time >= since && (section <= 0 || e.category == section)) {
                found.add(e);
            }
        }
        found.sort(Comparator.comparingInt((Element e) -> e.sort).thenComparingInt(e -> e.id));
        List<JsonObject> list = new ArrayList<>();
        for (Element e : found) {
            list.add(elementJson(e, lastReviews, imageSize));
        }
        return page(list, page, size);
    }

    private JsonObject elementJson(Element e, int lastReviews, int imageSize) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", e.id);
        o.addProperty("NAME", e.name);
        o.addProperty("IBLOCK_SECTION_ID", e.category);
        o.addProperty("SORT", e.sort);
        if (e.image != null) {
            o.addProperty("DETAIL_PICTURE", "/upload/iblock/" + imageSize + "/" + e.image);
            o.addProperty("ARCHIVE_IMAGE", e.image);
        }
        List<Review> topic = topicReviews(e.topic);
        JsonArray props = new JsonArray();
        property(props, 38, "Как добраться", 0, 10, e.location);
        property(props, 71, "How to get there", 1, 10, e.locationEn);
        property(props, 39, "Телефоны", 0, 20, e.phones);
        property(props, 369, "Phones", 1, 20, e.phones);
        property(props, 40, "Время работы", 0, 30, e.workTime);
        property(props, 44, "Сайт", 0, 40, e.site);
        property(props, 135, "Site", 1, 40, e.siteEn != null ? e.siteEn : e.site);
        property(props, 57, "Акция", 0, 50, e.promotion);
        property(props, 74, "Promotion", 1, 50, e.promotionEn);
        property(props, 58, "Скидка", 0, 60, e.discount);
        property(props, 159, "Discount", 1, 60, e.discountEn);
        property(props, 62, "Координаты", 0, 70, e.latLon);
        property(props, 63, "Адрес", 0, 80, e.address);
        property(props, 185, "Address", 1, 80, e.addressEn);
        property(props, 66, "Рейтинг", 0, 90, e.rating == null ? null : String.valueOf(e.rating));
        property(props, 75, "Name (English)", 1, 100, e.nameEn);
        property(props, 179, "Тема форума", 0, 110, e.topic > 0 ? String.valueOf(e.topic) : null);
        property(props, 180, "Количество отзывов", 0, 120, String.valueOf(topic.size()));
        for (JsonElement p : e.properties) {
            JsonObject in = p.getAsJsonObject();
            property(props, in.get("id").getAsInt(), in.get("name").getAsString(), in.get("eng").getAsInt(),
                    in.get("sort").getAsInt(), in.get("value").deepCopy());
        }
        o.add("PROPERTIES", props);
        if (lastReviews > 0) {
            o.add("REVIEWS", page(reviewsJson(topic), 1, lastReviews).get("RESULT"));
        }
        return o;
    }

    private static void property(JsonArray props, int id, String name, int eng, int sort, Object value) {
        if (value == null) {
            return;
        }
        JsonObject p = new JsonObject();
        p.addProperty("ID", id);
        p.addProperty("NAME", name);
        if (value instanceof JsonElement) {
            p.add("VALUE", (JsonElement) value);
        } else if (value instanceof List) {
            JsonArray values = new JsonArray();
            for (Object v : (List<?>) value) {
                values.add(String.valueOf(v));
            }
            p.add("VALUE", values);
        } else {
            p.addProperty("VALUE", value.toString());
        }
        p.addProperty("SORT", sort);
        p.addProperty("ENG", eng);
        props.add(p);
    }

    synchronized JsonObject addresses(long since, int page, int size) {
        List<JsonObject> list = new ArrayList<>();
        for (Address a : addresses.values()) {
            if (a.time >= since) {
                JsonObject o = new JsonObject();
                o.addProperty("ID", a.id);
                o.addProperty("STREET", a.street);
                o.addProperty("LAT", a.lat);
                o.addProperty("LON", a.lon);
                o.addProperty("HOUSE", a.house);
                o.addProperty("BUILDING", a.building == null ? "" : a.building);
                o.addProperty("TYPE", a.type);
                o.addProperty("STREET_EN", a.streetEn);
                list.add(o);
            }
        }
        return page(list, page, size);
    }

    synchronized JsonObject deletedSections(long since, int page, int size) {
        return deleted(deletedSections, since, page, size);
    }

    synchronized JsonObject deletedElements(long since, int page, int size) {
        return deleted(deletedElements, since, page, size);
    }

    synchronized JsonObject deletedAddresses(long since, int page, int size) {
        return deleted(deletedAddresses, since, page, size);
    }

    private static JsonObject deleted(Map<Integer, Long> log, long since, int page, int size) {
        List<Map.Entry<Integer, Long>> entries = new ArrayList<>(log.entrySet());
        entries.sort(Map.Entry.<Integer, Long>comparingByValue().thenComparing(Map.Entry.comparingByKey()));
        List<JsonElement> list = new ArrayList<>();
        for (Map.Entry<Integer, Long> entry : entries) {
            if (entry.getValue() >= since) {
                list.add(new JsonPrimitive(entry.getKey()));
            }
        }
        return page(list, page, size);
    }

    /** Bank sections (the names offered by the filter) of "ru" or "en": a bare array of {ID, NAME}. */
    synchronized JsonArray bankSections(String lang) {
        JsonArray list = new JsonArray();
        for (Bank b : bankSections.get(lang)) {
            JsonObject o = new JsonObject();
            o.addProperty("ID", b.id);
            o.addProperty("NAME", b.name);
            list.add(o);
        }
        return list;
    }

    /** Partner banks of "ru" or "en": a bare array of {ID, NAME, IBLOCK_SECTION_ID}. */
    synchronized JsonArray bankPartners(String lang) {
        JsonArray list = new JsonArray();
        for (Bank b : bankPartners.get(lang)) {
            JsonObject o = new JsonObject();
            o.addProperty("ID", b.id);
            o.addProperty("NAME", b.name);
            o.addProperty("IBLOCK_SECTION_ID", b.section);
            list.add(o);
        }
        return list;
    }

    synchronized JsonObject mapList() {
        JsonObject o = new JsonObject();
        o.addProperty("map", mapName);
        JsonArray langs = new JsonArray();
        for (MapFile m : maps) {
            JsonObject l = new JsonObject();
            l.addProperty("name", m.file);
            l.addProperty("lang", m.lang);
            l.addProperty("time", m.time);
            l.addProperty("size", m.bytes.length);
            l.addProperty("md5", m.md5);
            langs.add(l);
        }
        o.add("langs", langs);
        return o;
    }

    synchronized byte[] mapFile(String name) {
        for (MapFile m : maps) {
            if (m.file.equals(name)) {
                return m.bytes;
            }
        }
        return null;
    }

    synchronized byte[] picture(String name) {
        return pictures.get(name);
    }

    /** Pictures of the current elements changed since then, by ARCHIVE_IMAGE name. */
    synchronized Map<String, byte[]> pictures(long since) {
        Map<String, byte[]> found = new TreeMap<>();
        for (Element e : elements.values()) {
            if (e.image != null && pictureTimes.get(e.image) >= since) {
                found.put(e.image, pictures.get(e.image));
            }
        }
        return found;
    }

    // Reviews

    /** Reviews of a topic, newest first. */
    private List<Review> topicReviews(int topic) {
        List<Review> list = new ArrayList<>();
        if (topic > 0) {
            for (Review r : reviews) {
                if (r.topic == topic) {
                    list.add(r);
                }
            }
        }
        list.sort(Comparator.comparing((Review r) -> LocalDateTime.parse(r.date, REVIEW_DATE))
                .thenComparingLong(r -> r.order).reversed());
        return list;
    }

    private static List<JsonObject> reviewsJson(List<Review> list) {
        List<JsonObject> json = new ArrayList<>();
        for (Review r : list) {
            JsonObject o = new JsonObject();
            o.addProperty("AUTHOR_NAME", r.author);
            o.addProperty("POST_MESSAGE", r.text);
            o.addProperty("POST_DATE", r.date);
            o.addProperty("RATIO", r.rate);
            json.add(o);
        }
        return json;
    }

    synchronized JsonObject forum(int topic, int page, int size, boolean newestFirst) {
        List<JsonObject> list = reviewsJson(topicReviews(topic));
        if (!newestFirst) {
            Collections.reverse(list);
        }
        return page(list, page, size);
    }

    /** Stores a review of the element and returns its forum topic, opening one if it has none; -1 for no such element. */
    synchronized int postReview(int elementId, String author, String text, int rate) {
        Element e = elements.get(elementId);
        if (e == null) {
            return -1;
        }
        if (e.topic <= 0) {
            int topic = 7000;
            for (Element other : elements.values()) {
                topic = Math.max(topic, other.topic);
            }
            for (Review r : reviews) {
                topic = Math.max(topic, r.topic);
            }
            e.topic = topic + 1;
        }
        Review r = new Review();
        r.topic = e.topic;
        r.author = author;
        r.text = text;
        r.rate = rate;
        r.date = LocalDateTime.now().format(REVIEW_DATE);
        r.order = reviewOrder++;
        reviews.add(r);
        // The element's review count (and maybe its topic) changed.
        e.time = now();
        version++;
        return e.topic;
    }

    // Changes made by tests

    synchronized boolean renameElement(int id, String name, String nameEn) {
        Element e = elements.get(id);
        if (e == null) {
            return false;
        }
        e.name = name;
        if (nameEn != null) {
            e.nameEn = nameEn;
        }
        e.time = now();
        version++;
        return true;
    }

    synchronized boolean deleteElement(int id) {
        Element e = elements.remove(id);
        if (e == null) {
            return false;
        }
        long time = now();
        deletedElements.remove(id);
        deletedElements.put(id, time);
        // Its category's ELEMENTS_COUNT changed.
        Category c = categories.get(e.category);
        if (c != null) {
            c.time = time;
        }
        version++;
        return true;
    }

    /** Adds the address, or replaces the one with its id. */
    synchronized void putAddress(Address a) {
        a.time = now();
        addresses.put(a.id, a);
        deletedAddresses.remove(a.id);
        version++;
    }

    // What the database builder reads

    synchronized List<Address> addressList() {
        return new ArrayList<>(addresses.values());
    }
}
