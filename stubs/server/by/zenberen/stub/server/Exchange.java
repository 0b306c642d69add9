/*
 * Routes requests on four hosts by path to the catalog and database objects, and answers each one
 * through send with a JSON, zip, PNG or octet-stream body. For exchange.php, params merges the
 * query with any POST form body, and MODE, IBLOCK_ID and ACTION pick the catalog call, with
 * TIMESTAMP, iNumPage and nPageSize as filter and paging. A request whose path equals
 * catalog.failingPath gets 500 before any routing. While catalog.failing is set, exchange.php
 * answers 500 and CityGuideDB downloads get no answer. An unmatched path gets a 404 text body, and
 * an unknown exchange request gets a 400 JSON error.
 */
package by.zenberen.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The backend's hosts: catalog.example (exchange.php, map list, pictures), cityguide.example
 * (CityGuideDB zips, map files), addressdb.example (AddressDB zip) and city-guide.example
 * (TransBase zip).
 */
final class Exchange {

    private static final Pattern CITY_GUIDE_DB = Pattern.compile("/bitrix/CityGuideDB(?:_(90|120|180))?\\.zip");
    private static final String PICTURES = "/upload/iblock/";
    private static final String MAPS = "/minsk/karta/";

    private final Catalog catalog;
    private final Databases databases;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    Exchange(Catalog catalog, Databases databases) {
        this.catalog = catalog;
        this.databases = databases;
    }

    void catalogHost(HttpExchange x) throws IOException {
        if (failed(x)) {
            return;
        }
        String path = x.getRequestURI().getPath();
        if (path.equals("/bitrix/exchange.php")) {
            exchange(x);
        } else if (path.equals(MAPS + "maps")) {
            json(x, 200, catalog.mapList());
        } else if (path.startsWith(PICTURES)) {
            picture(x, path);
        } else {
            notFound(x);
        }
    }

    void cityGuideHost(HttpExchange x) throws IOException {
        if (failed(x)) {
            return;
        }
        String path = x.getRequestURI().getPath();
        Matcher db = CITY_GUIDE_DB.matcher(path);
        if (db.matches()) {
            // While failing nothing is sent, and StubServer.route closes the connection.
            if (!catalog.failing) {
                zip(x, databases.cityGuide(db.group(1) == null ? 60 : Integer.parseInt(db.group(1))));
            }
        } else if (path.equals("/bitrix/AddressDB.zip")) {
            zip(x, databases.address());
        } else if (path.equals("/bitrix/TransBase.zip")) {
            zip(x, databases.transport());
        } else if (path.startsWith(MAPS)) {
            byte[] map = catalog.mapFile(path.substring(MAPS.length()));
            if (map == null) {
                notFound(x);
            } else {
                send(x, 200, "application/octet-stream", map);
            }
        } else if (path.startsWith(PICTURES)) {
            picture(x, path);
        } else {
            notFound(x);
        }
    }

    void addressHost(HttpExchange x) throws IOException {
        if (failed(x)) {
            return;
        }
        if (x.getRequestURI().getPath().equals("/bitrix/AddressDB.zip")) {
            zip(x, databases.address());
        } else {
            notFound(x);
        }
    }

    void transportHost(HttpExchange x) throws IOException {
        if (failed(x)) {
            return;
        }
        if (x.getRequestURI().getPath().equals("/bitrix/TransBase.zip")) {
            zip(x, databases.transport());
        } else {
            notFound(x);
        }
    }

    private void exchange(HttpExchange x) throws IOException {
        if (catalog.failing) {
            send(x, 500, "text/plain; charset=utf-8", "failing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> p = params(x);
        String mode = p.getOrDefault("MODE", "");
        long iblock = number(p, "IBLOCK_ID", 0);
        long since = Math.max(number(p, "TIMESTAMP", 0), 0);
        int page = (int) number(p, "iNumPage", 1);
        long size = number(p, "nPageSize", 0);
        int pageSize = size <= 0 || size > Catalog.NO_PAGING ? Catalog.NO_PAGING : (int) size;
        boolean deleted = "deleted".equals(p.get("ACTION"));
        JsonElement answer = null;
        if (mode.equals("elements") && iblock == 3) {
            answer = deleted ? catalog.deletedElements(since, page, pageSize)
                    : catalog.elements(since, (int) number(p, "SECTION_ID", 0), page, pageSize,
                    (int) number(p, "LAST_REVIEWS", 0), (int) number(p, "ImageSize", 60));
        } else if (mode.equals("elements") && iblock == 5) {
            answer = deleted ? catalog.deletedAddresses(since, page, pageSize) : catalog.addresses(since, page, pageSize);
        } else if (mode.equals("section") && iblock == 3) {
            answer = deleted ? catalog.deletedSections(since, page, pageSize) : catalog.sections(since, page, pageSize);
        } else if (iblock == 8 || iblock == 9) {
            // Banks come whole whatever the TIMESTAMP: the app replaces all it has with them.
            String lang = iblock == 8 ? "ru" : "en";
            if (mode.equals("section")) {
                answer = catalog.bankSections(lang);
            } else if (mode.equals("elements")) {
                answer = catalog.bankPartners(lang);
            }
        } else if (mode.equals("images")) {
            images(x, since);
            return;
        } else if (mode.equals("review")) {
            review(x, p);
            return;
        } else if (mode.equals("forum")) {
            answer = catalog.forum((int) number(p, "TID", 0), page, pageSize, !"ASC".equalsIgnoreCase(p.get("ORDER")));
        }
        if (answer == null) {
            json(x, 400, error("unknown request: " + x.getRequestURI()));
        } else {
            json(x, 200, answer);
        }
    }

    /** Answers 500, with a text body, when the request's path is the failing one. */
    private boolean failed(HttpExchange x) throws IOException {
        if (!x.getRequestURI().getPath().equals(catalog.failingPath)) {
            return false;
        }
        send(x, 500, "text/plain; charset=utf-8", "failing".getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** 200 with a zip of the pictures changed since then (SIZE is not used), 201 when there are none. */
    private void images(HttpExchange x, long since) throws IOException {
        Map<String, byte[]> pictures = catalog.pictures(since);
        if (pictures.isEmpty()) {
            x.sendResponseHeaders(201, -1);
            x.close();
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> picture : pictures.entrySet()) {
                zip.putNextEntry(new ZipEntry(picture.getKey()));
                zip.write(picture.getValue());
                zip.closeEntry();
            }
        }
        zip(x, out.toByteArray());
    }

    private void review(HttpExchange x, Map<String, String> p) throws IOException {
        int topic = catalog.postReview((int) number(p, "ELEMENT_ID", 0), p.getOrDefault("NAME", ""),
                p.getOrDefault("TEXT", ""), (int) number(p, "RATE", 0));
        if (topic < 0) {
            json(x, 404, error("no element " + p.get("ELEMENT_ID")));
        } else {
            JsonObject o = new JsonObject();
            o.addProperty("TID", topic);
            json(x, 200, o);
        }
    }

    /** DETAIL_PICTURE paths: /upload/iblock/SIZE/NAME, the same picture at every size. */
    private void picture(HttpExchange x, String path) throws IOException {
        byte[] picture = catalog.picture(path.substring(path.lastIndexOf('/') + 1));
        if (picture == null) {
            notFound(x);
        } else {
            send(x, 200, "image/png", picture);
        }
    }

    // Plumbing

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ERROR", message);
        return o;
    }

    static long number(Map<String, String> params, String name, long otherwise) {
        try {
            return Long.parseLong(params.get(name).trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** Query parameters, plus those of a form-encoded body. */
    static Map<String, String> params(HttpExchange x) throws IOException {
        Map<String, String> params = new HashMap<>();
        decode(x.getRequestURI().getRawQuery(), params);
        if ("POST".equals(x.getRequestMethod())) {
            try (InputStream in = x.getRequestBody()) {
                decode(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            }
        }
        return params;
    }

    private static void decode(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void json(HttpExchange x, int status, JsonElement body) throws IOException {
        send(x, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void zip(HttpExchange x, byte[] zip) throws IOException {
        send(x, 200, "application/zip", zip);
    }

    static void notFound(HttpExchange x) throws IOException {
        send(x, 404, "text/plain; charset=utf-8", ("not found: " + x.getRequestURI()).getBytes(StandardCharsets.UTF_8));
    }

    /** Always with a Content-Length: the picture download reads it for its progress. */
    static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
