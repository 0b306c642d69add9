/*
 * Each download is made by opening an SQLite file in a temporary folder through the sqlite JDBC
 * driver, running a filler that creates tables and inserts rows from the Catalog's JSON answers
 * and lists, setting user_version, and committing in one transaction. The file's bytes are then
 * read, the file is deleted, and the bytes are wrapped as the single entry of a zip. Zips are
 * cached by key, and CityGuideDB has one key per image size. get holds both this object's lock and
 * the catalog's, so a build never overlaps a catalog change, and it drops the whole cache once
 * catalog.version() differs from the version it last saw.
 */
package by.zenberen.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds the zipped SQLite databases the app downloads whole: CityGuideDB (the catalog, as the app
 * itself would store a full download), AddressDB and TransBase. Each is built from the catalog on
 * request and kept until the catalog changes.
 */
final class Databases {

    /** GuideDBHelper's schema (DATABASE_VERSION 8), as its onCreate runs it. */
    private static final String[] GUIDE_SCHEMA = {
            "CREATE TABLE categories (category_id INTEGER PRIMARY KEY,category_name TEXT,sort INTEGER,elemtns_count INTEGER,parent_category INTEGER,"
                    + "FOREIGN KEY ( parent_category ) REFERENCES categories ( category_id ) )",
            "CREATE TABLE categories_en (category_id INTEGER PRIMARY KEY,category_name TEXT,sort INTEGER,elemtns_count INTEGER,parent_category INTEGER,"
                    + "FOREIGN KEY ( parent_category ) REFERENCES categories_en ( category_id ) )",
            "CREATE TABLE propertytypes (prop_name TEXT,property_id INTEGER,filtrable INTEGER,multiple INTEGER,props_values TEXT,is_eng INTEGER,sort INTEGER,category_id INTEGER,"
                    + "PRIMARY KEY ( category_id, property_id ),FOREIGN KEY ( category_id ) REFERENCES categories ( category_id ) )",
            "CREATE TABLE elements (element_id INTEGER PRIMARY KEY,element_name TEXT,element_search TEXT,sort INTEGER,picture_url TEXT,picture_url_local TEXT,"
                    + "pic_load_status INTEGER,count_reviews INTEGER,address TEXT,latitude REAL,longitude REAL,rating REAL,action TEXT,discount TEXT,topic_id INTEGER,"
                    + "location TEXT,phone_numbers TEXT,worktime TEXT,site TEXT,category_id INTEGER,FOREIGN KEY ( category_id ) REFERENCES categories ( category_id ) )",
            "CREATE TABLE elements_en (element_id INTEGER PRIMARY KEY,element_name TEXT,element_search TEXT,sort INTEGER,picture_url TEXT,picture_url_local TEXT,"
                    + "pic_load_status INTEGER,count_reviews INTEGER,address TEXT,latitude REAL,longitude REAL,rating REAL,action TEXT,discount TEXT,topic_id INTEGER,"
                    + "location TEXT,phone_numbers TEXT,worktime TEXT,site TEXT,category_id INTEGER,FOREIGN KEY ( category_id ) REFERENCES categories ( category_id ) )",
            "CREATE TABLE properties (property_sort INTEGER,property_id INTEGER,property_name TEXT,property_value TEXT,element_id INTEGER,"
                    + "PRIMARY KEY (property_id, element_id),FOREIGN KEY ( element_id ) REFERENCES elements ( element_id ) )",
            "CREATE TABLE properties_en (property_sort INTEGER,property_id INTEGER,property_name TEXT,property_value TEXT,element_id INTEGER,"
                    + "PRIMARY KEY (property_id, element_id),FOREIGN KEY ( element_id ) REFERENCES elements_en ( element_id ) )",
            "CREATE TABLE categories_fav (_id INTEGER PRIMARY KEY AUTOINCREMENT,favorite INTEGER,category_id INTEGER,"
                    + "FOREIGN KEY ( category_id ) REFERENCES categories ( category_id ) )",
            "CREATE TABLE elements_fav (_id INTEGER PRIMARY KEY AUTOINCREMENT,favorite INTEGER,element_id INTEGER,"
                    + "FOREIGN KEY ( element_id ) REFERENCES elements ( element_id ) )",
            "CREATE TABLE reviews (_id INTEGER PRIMARY KEY AUTOINCREMENT,review_name TEXT,review_rate REAL,review_text TEXT,review_time TEXT,element_id INTEGER)",
            "CREATE TABLE maps (_id INTEGER PRIMARY KEY AUTOINCREMENT,map_lang TEXT,map_md5 TEXT,map_name TEXT,map_size INTEGER,map_time INTEGER )",
            "CREATE TABLE bank_elements (_id INTEGER PRIMARY KEY AUTOINCREMENT,bank_name TEXT,banks_partner TEXT,category_id INTEGER )",
            "CREATE TABLE bank_elements_en (_id INTEGER PRIMARY KEY AUTOINCREMENT,bank_name TEXT,banks_partner TEXT,category_id INTEGER )",
            "CREATE TABLE addresses (address_id INTEGER PRIMARY KEY,address_value TEXT,latitude REAL,longitude REAL )",
            "CREATE TABLE addresses_en (address_id INTEGER PRIMARY KEY,address_value TEXT,latitude REAL,longitude REAL )",
    };

    private final Catalog catalog;
    private final Path work;
    private final Map<String, byte[]> built = new HashMap<>();
    private int builtVersion = -1;

    Databases(Catalog catalog) throws IOException {
        this.catalog = catalog;
        work = Files.createTempDirectory("stub-server-db");
        work.toFile().deleteOnExit();
    }

    /** CityGuideDB.zip with picture URLs for the given image size (60, 90, 120 or 180). */
    byte[] cityGuide(int imageSize) throws IOException {
        return get("CityGuideDB_" + imageSize, "CityGuideDB.db", 8, c -> fillGuide(c, imageSize));
    }

    byte[] address() throws IOException {
        return get("AddressDB", "AddressDB.db", 1, this::fillAddress);
    }

    byte[] transport() throws IOException {
        return get("TransBase", "TransBase.db", 1, this::fillTransport);
    }

    private interface Filler {
        void fill(Connection c) throws SQLException;
    }

    private synchronized byte[] get(String key, String fileName, int userVersion, Filler filler) throws IOException {
        synchronized (catalog) {
            if (builtVersion != catalog.version()) {
                built.clear();
                builtVersion = catalog.version();
            }
            byte[] zip = built.get(key);
            if (zip == null) {
                zip = zip(fileName, build(key + ".db", userVersion, filler));
                built.put(key, zip);
            }
            return zip;
        }
    }

    private byte[] build(String fileName, int userVersion, Filler filler) throws IOException {
        Path file = work.resolve(fileName);
        Files.deleteIfExists(file);
        // The driver is called directly: DriverManager refuses drivers of another class loader,
        // as under Robolectric's sandbox.
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file, new Properties())) {
            c.setAutoCommit(false);
            filler.fill(c);
            execute(c, "PRAGMA user_version = " + userVersion);
            c.commit();
        } catch (SQLException e) {
            throw new IOException("building " + fileName, e);
        }
        byte[] bytes = Files.readAllBytes(file);
        Files.delete(file);
        return bytes;
    }

    private static byte[] zip(String entryName, byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(bytes);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static void execute(Connection c, String... sql) throws SQLException {
        try (Statement s = c.createStatement()) {
            for (String one : sql) {
                s.execute(one);
            }
        }
    }

    /** INSERT OR REPLACE of one row; the column names are this class's own constants. */
    private static void insert(Connection c, String table, Map<String, Object> row) throws SQLException {
        String sql = "INSERT OR REPLACE INTO " + table + " (" + String.join(",", row.keySet()) + ") VALUES ("
                + String.join(",", Collections.nCopies(row.size(), "?")) + ")";
        try (PreparedStatement p = c.prepareStatement(sql)) {
            int i = 1;
            for (Object value : row.values()) {
                p.setObject(i++, value);
            }
            p.executeUpdate();
        }
    }

    // CityGuideDB: the rows GuideDataSource writes for a full download of the same answers.

    private void fillGuide(Connection c, int imageSize) throws SQLException {
        execute(c, GUIDE_SCHEMA);
        for (JsonElement category : catalog.sections(0, 1, Catalog.NO_PAGING).getAsJsonArray("RESULT")) {
            insertCategory(c, category.getAsJsonObject());
        }
        for (JsonElement element : catalog.elements(0, 0, 1, Catalog.NO_PAGING, 3, imageSize).getAsJsonArray("RESULT")) {
            insertElement(c, element.getAsJsonObject());
        }
        for (JsonElement map : catalog.mapList().getAsJsonArray("langs")) {
            JsonObject m = map.getAsJsonObject();
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("map_lang", m.get("lang").getAsString());
            row.put("map_md5", m.get("md5").getAsString());
            row.put("map_name", m.get("name").getAsString());
            row.put("map_size", m.get("size").getAsLong());
            row.put("map_time", m.get("time").getAsLong());
            insert(c, "maps", row);
        }
        insertBanks(c, "bank_elements", catalog.bankSections("ru"), catalog.bankPartners("ru"));
        insertBanks(c, "bank_elements_en", catalog.bankSections("en"), catalog.bankPartners("en"));
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void insertCategory(Connection c, JsonObject category) throws SQLException {
        int id = category.get("ID").getAsInt();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("category_id", id);
        row.put("category_name", string(category, "NAME"));
        row.put("parent_category", category.get("IBLOCK_SECTION_ID").getAsInt());
        row.put("elemtns_count", category.get("ELEMENTS_COUNT").getAsInt());
        row.put("sort", category.get("SORT").getAsInt());
        insert(c, "categories", row);
        row.put("category_name", string(category, "UF_EN_NAME"));
        insert(c, "categories_en", row);
        // Like Category: only filterable types that list their values are kept.
        for (JsonElement t : category.getAsJsonArray("PROPERTY")) {
            JsonObject type = t.getAsJsonObject();
            if (!"Y".equals(string(type, "FILTRABLE")) || !type.has("VALUE")) {
                continue;
            }
            List<String> values = new ArrayList<>();
            for (JsonElement v : type.getAsJsonArray("VALUE")) {
                if (v.getAsString().length() > 0) {
                    values.add(v.getAsString());
                }
            }
            Map<String, Object> typeRow = new LinkedHashMap<>();
            typeRow.put("property_id", type.get("ID").getAsInt());
            typeRow.put("category_id", id);
            typeRow.put("prop_name", string(type, "NAME"));
            typeRow.put("filtrable", 1);
            typeRow.put("multiple", "Y".equals(string(type, "MULTIPLE")) ? 1 : 0);
            typeRow.put("sort", type.get("SORT").getAsInt());
            typeRow.put("is_eng", type.get("ENG").getAsInt() > 0 ? 1 : 0);
            typeRow.put("props_values", String.join("\\", values));
            insert(c, "propertytypes", typeRow);
        }
    }

    /** A property's stored value, as the app's Property builds it: lists sorted (work time keeps its order) and backslash-joined. */
    private static String propertyValue(int id, JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (!value.isJsonArray()) {
            return value.getAsString();
        }
        List<String> values = new ArrayList<>();
        for (JsonElement v : value.getAsJsonArray()) {
            if (!v.isJsonNull() && v.getAsString().length() > 0) {
                values.add(v.getAsString());
            }
        }
        if (id != 40) {
            Collections.sort(values);
        }
        StringBuilder joined = new StringBuilder();
        for (String v : values) {
            joined.append(v).append('\\');
        }
        return joined.length() > 0 ? joined.substring(0, joined.length() - 1) : joined.toString();
    }

    /** Mirrors GuideDataSource.insertElementAndItsProperty: some property ids become columns, the rest rows. */
    private static void insertElement(Connection c, JsonObject element) throws SQLException {
        int id = element.get("ID").getAsInt();
        String name = string(element, "NAME");
        String nameEn = null;
        Map<String, Object> ru = new LinkedHashMap<>();
        ru.put("element_id", id);
        ru.put("element_name", name);
        ru.put("element_search", name.toUpperCase());
        ru.put("category_id", element.get("IBLOCK_SECTION_ID").getAsInt());
        ru.put("sort", element.get("SORT").getAsInt());
        ru.put("picture_url", string(element, "DETAIL_PICTURE"));
        ru.put("picture_url_local", string(element, "ARCHIVE_IMAGE"));
        ru.put("pic_load_status", 0);
        ru.put("address", "");
        ru.put("latitude", 0.0);
        ru.put("longitude", 0.0);
        ru.put("rating", 0.0);
        ru.put("action", null);
        ru.put("discount", null);
        Map<String, Object> en = new LinkedHashMap<>(ru);
        for (JsonElement p : element.getAsJsonArray("PROPERTIES")) {
            JsonObject property = p.getAsJsonObject();
            int propertyId = property.get("ID").getAsInt();
            String value = propertyValue(propertyId, property.get("VALUE"));
            switch (propertyId) {
                case 37:
                case 67:
                    break;
                case 75:
                    nameEn = value;
                    break;
                case 38: ru.put("location", value); break;
                case 39: ru.put("phone_numbers", value); break;
                case 40:
                    ru.put("worktime", value);
                    en.put("worktime", value);
                    break;
                case 44: ru.put("site", value); break;
                case 56:
                    insertProperty(c, "properties", id, property, value);
                    insertProperty(c, "properties_en", id, property, value);
                    break;
                case 57: ru.put("action", value); break;
                case 58: ru.put("discount", value); break;
                case 62:
                    String[] latLon = value.split(",");
                    for (Map<String, Object> row : List.of(ru, en)) {
                        row.put("latitude", Double.parseDouble(latLon[0]));
                        row.put("longitude", Double.parseDouble(latLon[1]));
                    }
                    break;
                case 63: ru.put("address", value); break;
                case 66:
                    ru.put("rating", (double) Float.parseFloat(value));
                    en.put("rating", (double) Float.parseFloat(value));
                    break;
                case 71: en.put("location", value); break;
                case 74: en.put("action", value); break;
                case 135: en.put("site", value); break;
                case 159: en.put("discount", value); break;
                case 179:
                    ru.put("topic_id", Integer.parseInt(value));
                    en.put("topic_id", Integer.parseInt(value));
                    break;
                case 180:
                    ru.put("count_reviews", Integer.parseInt(value));
                    en.put("count_reviews", Integer.parseInt(value));
                    break;
                case 185: en.put("address", value); break;
                case 369: en.put("phone_numbers", value); break;
                default:
                    boolean eng = property.has("ENG") && property.get("ENG").getAsInt() == 1;
                    insertProperty(c, eng ? "properties_en" : "properties", id, property, value);
                    break;
            }
        }
        insert(c, "elements", ru);
        if (nameEn == null) {
            nameEn = name;
        }
        en.put("element_name", nameEn);
        en.put("element_search", nameEn.toUpperCase());
        insert(c, "elements_en", en);
        if (element.has("REVIEWS")) {
            JsonArray reviews = element.getAsJsonArray("REVIEWS");
            for (int i = reviews.size() - 1; i >= 0; i--) {
                JsonObject review = reviews.get(i).getAsJsonObject();
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("element_id", id);
                row.put("review_name", string(review, "AUTHOR_NAME"));
                row.put("review_rate", review.get("RATIO").getAsDouble());
                row.put("review_text", string(review, "POST_MESSAGE"));
                row.put("review_time", string(review, "POST_DATE"));
                insert(c, "reviews", row);
            }
        }
    }

    private static void insertProperty(Connection c, String table, int elementId, JsonObject property, String value) throws SQLException {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("property_id", property.get("ID").getAsInt());
        row.put("property_name", string(property, "NAME"));
        row.put("property_value", value);
        row.put("element_id", elementId);
        row.put("property_sort", property.has("SORT") ? property.get("SORT").getAsInt() : 500);
        insert(c, table, row);
    }

    /** Like Updater.getCategoryBanks: one row per bank section, its partners backslash-joined. */
    private static void insertBanks(Connection c, String table, JsonArray sections, JsonArray partners) throws SQLException {
        for (JsonElement s : sections) {
            JsonObject section = s.getAsJsonObject();
            List<String> names = new ArrayList<>();
            for (JsonElement p : partners) {
                JsonObject partner = p.getAsJsonObject();
                if (partner.get("IBLOCK_SECTION_ID").getAsInt() == section.get("ID").getAsInt()
                        && partner.get("NAME").getAsString().length() > 0) {
                    names.add(partner.get("NAME").getAsString());
                }
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("bank_name", string(section, "NAME"));
            row.put("category_id", section.get("ID").getAsInt());
            row.put("banks_partner", String.join("\\", names));
            insert(c, table, row);
        }
    }

    // AddressDB: the table DBAddress reads (its DATABASE_VERSION is 1).

    private void fillAddress(Connection c) throws SQLException {
        execute(c, "CREATE TABLE addressdb (id INTEGER PRIMARY KEY, house INTEGER, korpus TEXT, lat REAL, lng REAL, "
                + "street TEXT, street_en TEXT, type INTEGER)");
        for (Catalog.Address a : catalog.addressList()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", a.id);
            row.put("house", a.house);
            row.put("korpus", a.building == null ? "" : a.building);
            row.put("lat", a.lat);
            row.put("lng", a.lon);
            row.put("street", a.street);
            row.put("street_en", a.streetEn);
            row.put("type", a.type);
            insert(c, "addressdb", row);
        }
    }

    // TransBase: stops, routes and the ordered stops of each route.

    private void fillTransport(Connection c) throws SQLException {
        execute(c,
                "CREATE TABLE stops(id INTEGER PRIMARY KEY, name TEXT, name_en TEXT, lat REAL, lng REAL)",
                "CREATE TABLE routes(id INTEGER PRIMARY KEY, name TEXT, name_en TEXT, type TEXT)",
                "CREATE TABLE route_stops(id INTEGER PRIMARY KEY, route_id INTEGER, stop_id INTEGER, sort INTEGER)");
        for (Catalog.Stop s : catalog.stops) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", s.id);
            row.put("name", s.name);
            row.put("name_en", s.nameEn);
            row.put("lat", s.lat);
            row.put("lng", s.lon);
            insert(c, "stops", row);
        }
        int id = 1;
        for (Catalog.Route r : catalog.routes) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", r.id);
            row.put("name", r.name);
            row.put("name_en", r.nameEn);
            row.put("type", r.type);
            insert(c, "routes", row);
            for (int i = 0; i < r.stops.size(); i++) {
                Map<String, Object> stop = new LinkedHashMap<>();
                stop.put("id", id++);
                stop.put("route_id", r.id);
                stop.put("stop_id", r.stops.get(i));
                stop.put("sort", i + 1);
                insert(c, "route_stops", stop);
            }
        }
    }
}
