/* Stand-in for the app's backend (catalog.example, cityguide.example, addressdb.example,
 * city-guide.example; not served) and, through SignIn, for the Twitter and VK sign-in services:
 * a small working server on 127.0.0.1:80 (http) and :443 (https) that computes every answer from
 * the data files in stubs/server/data. The JVM that talks to it
 * needs -Djdk.net.hosts.file=stubs/hosts and this keystore as its trust store. */
package by.zenberen.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Tests call {@link #start()} (once per JVM; later calls return the same instance) and change the
 * data through the methods below; each change is stamped with {@link #now()}, so the app's
 * TIMESTAMP and ACTION=deleted queries see it. Robolectric may load this class once per sandbox:
 * an instance that finds the ports taken by a running stand-in drives that one through its
 * control path (http://127.0.0.1/stub/...) instead.
 */
public final class StubServer {

    /** The stand-in's folder (data/, keystore); relative to the working directory, the project's root under Maven. */
    public static final String DIR = System.getProperty("by.zenberen.stub.server.dir", "stubs/server");
    public static final String KEYSTORE = DIR + "/stub-keystore.p12";
    public static final String KEYSTORE_PASSWORD = "zenberen-stub";
    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;

    private static final String CONTROL = "http://127.0.0.1:" + HTTP_PORT + "/stub/";
    private static final String PING = "zenberen-stub";

    private static StubServer instance;

    /** Null when another class loader or process runs the servers. */
    private final Catalog catalog;

    private StubServer(Catalog catalog) {
        this.catalog = catalog;
    }

    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = launch();
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        return instance;
    }

    private static StubServer launch() throws IOException, GeneralSecurityException {
        Path dir = Paths.get(DIR);
        Catalog catalog = new Catalog(dir.resolve("data"));
        Exchange exchange = new Exchange(catalog, new Databases(catalog));
        // Handlers by Host header.
        Map<String, HttpHandler> hosts = new HashMap<>();
        hosts.put("catalog.example", exchange::catalogHost);
        hosts.put("cityguide.example", exchange::cityGuideHost);
        hosts.put("addressdb.example", exchange::addressHost);
        hosts.put("city-guide.example", exchange::transportHost);
        SignIn signIn = new SignIn(dir.resolve("data"));
        hosts.put("api.twitter.com", signIn::twitterHost);
        hosts.put("oauth.vk.com", signIn::vkOAuthHost);
        hosts.put("api.vk.com", signIn::vkApiHost);
        hosts.put("127.0.0.1", new Control(catalog));
        hosts.put("localhost", hosts.get("127.0.0.1"));
        HttpHandler root = x -> route(hosts, x);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        } catch (BindException e) {
            if (PING.equals(call("ping", new LinkedHashMap<>()))) {
                return new StubServer(null);
            }
            throw e;
        }
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 0);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", root);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
        }
        // The servers' dispatcher threads take the daemon flag of the thread that starts them, so
        // the stand-in never keeps a test JVM alive.
        Thread starter = new Thread(() -> {
            http.start();
            https.start();
        }, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return new StubServer(catalog);
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** Picks the handler by the Host header, so both servers serve every host. */
    private static void route(Map<String, HttpHandler> hosts, HttpExchange x) throws IOException {
        try {
            String host = x.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            HttpHandler handler = hosts.get(host);
            if (handler == null) {
                Exchange.notFound(x);
            } else {
                handler.handle(x);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            try {
                Exchange.send(x, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // the answer had begun
            }
        } finally {
            x.close();
        }
    }

    // The API for tests

    /** The stand-in's clock, in epoch seconds (wall time, not Robolectric's). */
    public long now() {
        return catalog != null ? Catalog.now() : Long.parseLong(call("now", new LinkedHashMap<>()));
    }

    /** Renames an element; a null nameEn keeps the English name. */
    public void renameElement(int id, String name, String nameEn) {
        if (catalog != null) {
            check(catalog.renameElement(id, name, nameEn), id);
        } else {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", id);
            p.put("name", name);
            if (nameEn != null) {
                p.put("nameEn", nameEn);
            }
            call("rename", p);
        }
    }

    public void deleteElement(int id) {
        if (catalog != null) {
            check(catalog.deleteElement(id), id);
        } else {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", id);
            call("delete", p);
        }
    }

    /**
     * Adds an address, or replaces the one with this id. type is the app's AddressType id (1..7),
     * building the korpus ("" for none).
     */
    public void addAddress(int id, String street, String streetEn, int house, String building, int type, double lat, double lon) {
        if (catalog != null) {
            Catalog.Address a = new Catalog.Address();
            a.id = id;
            a.street = street;
            a.streetEn = streetEn;
            a.house = house;
            a.building = building == null ? "" : building;
            a.type = type;
            a.lat = lat;
            a.lon = lon;
            catalog.putAddress(a);
        } else {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", id);
            p.put("street", street);
            p.put("streetEn", streetEn);
            p.put("house", house);
            p.put("building", building == null ? "" : building);
            p.put("type", type);
            p.put("lat", lat);
            p.put("lon", lon);
            call("address", p);
        }
    }

    /** While on, the update requests answer 500 and the CityGuideDB zip download is dropped. */
    public void setFailing(boolean failing) {
        if (catalog != null) {
            catalog.failing = failing;
        } else {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("on", failing);
            call("fail", p);
        }
    }

    /** While set, requests for this path (e.g. "/bitrix/TransBase.zip") answer 500; null for none. */
    public void setFailingPath(String path) {
        if (catalog != null) {
            catalog.failingPath = path;
        } else {
            Map<String, Object> p = new LinkedHashMap<>();
            if (path != null) {
                p.put("path", path);
            }
            call("failpath", p);
        }
    }

    private static void check(boolean found, int id) {
        if (!found) {
            throw new IllegalArgumentException("no element " + id);
        }
    }

    /** One request to a running stand-in's control path; its answer's text. */
    private static String call(String op, Map<String, Object> params) {
        StringBuilder url = new StringBuilder(CONTROL).append(op);
        char sep = '?';
        for (Map.Entry<String, Object> p : params.entrySet()) {
            url.append(sep).append(p.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(p.getValue()), StandardCharsets.UTF_8));
            sep = '&';
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(30000);
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            String text;
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                StringBuilder s = new StringBuilder();
                char[] buffer = new char[1024];
                for (int n; (n = reader.read(buffer)) > 0; ) {
                    s.append(buffer, 0, n);
                }
                text = s.toString();
            }
            if (status != 200) {
                throw new IllegalArgumentException(op + ": " + text);
            }
            return text;
        } catch (IOException e) {
            throw new UncheckedIOException("backend stand-in control: " + op, e);
        }
    }

    /** The control path: http://127.0.0.1/stub/{ping,now,rename,delete,address,fail,failpath}?... */
    private static final class Control implements HttpHandler {
        private final Catalog catalog;

        Control(Catalog catalog) {
            this.catalog = catalog;
        }

        @Override
        public void handle(HttpExchange x) throws IOException {
            Map<String, String> p = Exchange.params(x);
            String answer = "ok";
            boolean found = true;
            switch (x.getRequestURI().getPath()) {
                case "/stub/ping":
                    answer = PING;
                    break;
                case "/stub/now":
                    answer = String.valueOf(Catalog.now());
                    break;
                case "/stub/rename":
                    found = catalog.renameElement(Integer.parseInt(p.get("id")), p.get("name"), p.get("nameEn"));
                    break;
                case "/stub/fail":
                    catalog.failing = Boolean.parseBoolean(p.get("on"));
                    break;
                case "/stub/failpath":
                    catalog.failingPath = p.get("path");
                    break;
                case "/stub/delete":
                    found = catalog.deleteElement(Integer.parseInt(p.get("id")));
                    break;
                case "/stub/address":
                    Catalog.Address a = new Catalog.Address();
                    a.id = Integer.parseInt(p.get("id"));
                    a.street = p.get("street");
                    a.streetEn = p.get("streetEn");
                    a.house = Integer.parseInt(p.get("house"));
                    a.building = p.getOrDefault("building", "");
                    a.type = Integer.parseInt(p.get("type"));
                    a.lat = Double.parseDouble(p.get("lat"));
                    a.lon = Double.parseDouble(p.get("lon"));
                    catalog.putAddress(a);
                    break;
                default:
                    Exchange.notFound(x);
                    return;
            }
            if (found) {
                Exchange.send(x, 200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            } else {
                Exchange.send(x, 404, "text/plain; charset=utf-8", ("no element " + p.get("id")).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Runs the stand-in alone until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend stand-in on 127.0.0.1:" + HTTP_PORT + " and :" + HTTPS_PORT + ", data in " + DIR + "/data");
        new CountDownLatch(1).await();
    }
}
