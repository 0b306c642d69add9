/* Stand-in for the two sign-in services of the app's social module (not reachable here):
 * - Twitter's OAuth 1.0a endpoints on api.twitter.com as twitter4j 3.0.6 calls them:
 *   POST oauth/request_token, the login page oauth/authenticate (and oauth/authorize), POST
 *   oauth/access_token, and GET 1.1/users/show.json; every call's HMAC-SHA1 signature is checked
 *   against the consumer secret and the token's secret;
 * - VK's OAuth implicit flow: the login page https://oauth.vk.com/authorize, and the API call
 *   https://api.vk.com/method/getProfiles that the com.perm.kate.api stand-in makes.
 * Tokens are issued here and checked on the next step; the apps and users are in
 * data/signin.json. A login page has no form here: it signs in the network's first user, the
 * one whose session the browser holds, and answers with the redirect a real one gives after
 * the user allows the app. */
package by.zenberen.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** All methods lock this object. */
final class SignIn {

    static final class TwitterUser {
        long id;
        String screenName, name;
    }

    static final class VkUser {
        long id;
        String firstName, lastName, bdate, photo;
        Integer sex;
    }

    /** An OAuth token of Twitter: a request token until exchanged, then an access token. */
    private static final class Token {
        String consumerKey, secret, callback, verifier;
        TwitterUser user;
    }

    private static final String VK_REDIRECT = "https://oauth.vk.com/blank.html";

    private final Map<String, String> twitterConsumers = new HashMap<>();
    private final List<TwitterUser> twitterUsers = new ArrayList<>();
    private final List<String> vkApps = new ArrayList<>();
    private final List<VkUser> vkUsers = new ArrayList<>();
    private final Map<String, Token> requestTokens = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    /** VK access token -> user. */
    private final Map<String, VkUser> vkTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    SignIn(Path data) throws IOException {
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("signin.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject twitter = json.getAsJsonObject("twitter");
        for (Map.Entry<String, com.google.gson.JsonElement> c : twitter.getAsJsonObject("consumers").entrySet()) {
            twitterConsumers.put(c.getKey(), c.getValue().getAsString());
        }
        for (TwitterUser u : gson.fromJson(twitter.get("users"), TwitterUser[].class)) {
            twitterUsers.add(u);
        }
        JsonObject vk = json.getAsJsonObject("vk");
        for (com.google.gson.JsonElement app : vk.getAsJsonArray("apps")) {
            vkApps.add(app.getAsString());
        }
        for (VkUser u : gson.fromJson(vk.get("users"), VkUser[].class)) {
            vkUsers.add(u);
        }
    }

    // Twitter

    synchronized void twitterHost(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        switch (path) {
            case "/oauth/request_token":
                requestToken(x);
                break;
            case "/oauth/authenticate":
            case "/oauth/authorize":
                authenticate(x);
                break;
            case "/oauth/access_token":
                accessToken(x);
                break;
            case "/1.1/users/show.json":
                showUser(x);
                break;
            default:
                twitterError(x, 404, 34, "Sorry, that page does not exist");
        }
    }

    private void requestToken(HttpExchange x) throws IOException {
        Map<String, String> oauth = signed(x, null);
        if (oauth == null) {
            return;
        }
        String callback = oauth.get("oauth_callback");
        // Twitter also accepts the out-of-band callback "oob" for its PIN flow; this stub answers
        // 401 code 32 to any callback that does not start with "http".
        if (callback == null || !callback.startsWith("http")) {
            twitterError(x, 401, 32, "Could not authenticate you");
            return;
        }
        Token token = new Token();
        token.consumerKey = oauth.get("oauth_consumer_key");
        token.secret = newToken();
        token.callback = callback;
        String key = newToken();
        requestTokens.put(key, token);
        form(x, "oauth_token=" + key + "&oauth_token_secret=" + token.secret + "&oauth_callback_confirmed=true");
    }

    /** The login page: the browser's user allows the app, and the page sends it to the callback. */
    private void authenticate(HttpExchange x) throws IOException {
        String key = Exchange.params(x).get("oauth_token");
        Token token = key == null ? null : requestTokens.get(key);
        if (token == null || token.verifier != null || twitterUsers.isEmpty()) {
            Exchange.send(x, 403, "text/html; charset=utf-8",
                    "<html><body>This page is no longer valid.</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        token.user = twitterUsers.get(0);
        token.verifier = newToken();
        String location = token.callback + (token.callback.contains("?") ? "&" : "?")
                + "oauth_token=" + encode(key) + "&oauth_verifier=" + encode(token.verifier);
        redirect(x, location);
    }

    /** A request token with its verifier becomes an access token, once. */
    private void accessToken(HttpExchange x) throws IOException {
        Map<String, String> oauth = signed(x, requestTokens);
        if (oauth == null) {
            return;
        }
        Token request = requestTokens.get(oauth.get("oauth_token"));
        if (request.verifier == null || !request.verifier.equals(oauth.get("oauth_verifier"))) {
            twitterError(x, 401, 32, "Invalid request token");
            return;
        }
        requestTokens.remove(oauth.get("oauth_token"));
        Token access = new Token();
        access.consumerKey = request.consumerKey;
        access.secret = newToken();
        access.user = request.user;
        String key = access.user.id + "-" + newToken();
        accessTokens.put(key, access);
        form(x, "oauth_token=" + encode(key) + "&oauth_token_secret=" + access.secret
                + "&user_id=" + access.user.id + "&screen_name=" + encode(access.user.screenName));
    }

    private void showUser(HttpExchange x) throws IOException {
        if (signed(x, accessTokens) == null) {
            return;
        }
        Map<String, String> params = Exchange.params(x);
        TwitterUser found = null;
        for (TwitterUser u : twitterUsers) {
            if (String.valueOf(u.id).equals(params.get("user_id")) || u.screenName.equalsIgnoreCase(String.valueOf(params.get("screen_name")))) {
                found = u;
            }
        }
        if (found == null) {
            twitterError(x, 404, 50, "User not found.");
            return;
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", found.id);
        user.addProperty("id_str", String.valueOf(found.id));
        user.addProperty("name", found.name);
        user.addProperty("screen_name", found.screenName);
        Exchange.send(x, 200, "application/json; charset=utf-8", gson.toJson(user).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Checks the OAuth 1.0a signature of the request (HMAC-SHA1 over the method, the URL and every
     * parameter of the header, the query and a form body) with the consumer's secret and, when
     * tokens is given, the secret of the token it names. Returns all parameters, or null after
     * answering 401.
     */
    private Map<String, String> signed(HttpExchange x, Map<String, Token> tokens) throws IOException {
        Map<String, String> oauth = new LinkedHashMap<>();
        List<String[]> all = new ArrayList<>();
        String header = x.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            twitterError(x, 400, 215, "Bad Authentication data.");
            return null;
        }
        for (String part : header.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = decode(part.substring(0, eq).trim());
            String value = decode(part.substring(eq + 1).trim().replaceAll("^\"|\"$", ""));
            if (!name.equals("realm")) {
                oauth.put(name, value);
            }
        }
        pairs(x.getRequestURI().getRawQuery(), all);
        String type = x.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(x.getRequestMethod()) && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            pairs(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), all);
        }
        String signature = oauth.remove("oauth_signature");
        for (Map.Entry<String, String> p : oauth.entrySet()) {
            all.add(new String[]{p.getKey(), p.getValue()});
        }
        for (String[] p : all) {
            oauth.putIfAbsent(p[0], p[1]);
        }
        // Unlike Twitter, which refuses a request whose oauth_timestamp is far from its clock or
        // whose oauth_nonce is reused, this stub checks only the consumer key, the token and the
        // signature.
        String consumerSecret = twitterConsumers.get(oauth.get("oauth_consumer_key"));
        Token token = tokens == null ? null : tokens.get(oauth.get("oauth_token"));
        if (consumerSecret == null || signature == null || (tokens != null && token == null)
                || (token != null && !token.consumerKey.equals(oauth.get("oauth_consumer_key")))) {
            twitterError(x, 401, 32, "Could not authenticate you");
            return null;
        }
        List<String> normalized = new ArrayList<>();
        for (String[] p : all) {
            normalized.add(encode(p[0]) + "=" + encode(p[1]));
        }
        normalized.sort(null);
        String url = (x instanceof HttpsExchange ? "https" : "http") + "://api.twitter.com" + x.getRequestURI().getRawPath();
        String base = x.getRequestMethod() + "&" + encode(url) + "&" + encode(String.join("&", normalized));
        String key = encode(consumerSecret) + "&" + (token == null ? "" : encode(token.secret));
        if (!hmacSha1(key, base).equals(signature)) {
            twitterError(x, 401, 32, "Could not authenticate you");
            return null;
        }
        return oauth;
    }

    private void twitterError(HttpExchange x, int status, int code, String message) throws IOException {
        Exchange.send(x, status, "application/json; charset=utf-8",
                ("{\"errors\":[{\"message\":\"" + message + "\",\"code\":" + code + "}]}").getBytes(StandardCharsets.UTF_8));
    }

    // VK

    /** The login page: the browser's user allows the app, and the page sends it to blank.html. */
    synchronized void vkOAuthHost(HttpExchange x) throws IOException {
        if (!x.getRequestURI().getPath().equals("/authorize")) {
            Exchange.notFound(x);
            return;
        }
        Map<String, String> p = Exchange.params(x);
        if (!VK_REDIRECT.equals(p.get("redirect_uri"))) {
            Exchange.send(x, 400, "application/json; charset=utf-8",
                    "{\"error\":\"invalid_request\",\"error_description\":\"redirect_uri is incorrect\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!vkApps.contains(p.get("client_id")) || !"token".equals(p.get("response_type")) || vkUsers.isEmpty()) {
            redirect(x, VK_REDIRECT + "#error=invalid_request&error_description=" + encode("client_id or response_type is incorrect"));
            return;
        }
        VkUser user = vkUsers.get(0);
        String token = newToken();
        vkTokens.put(token, user);
        String scope = p.getOrDefault("scope", "");
        boolean offline = ("," + scope.replace(" ", "") + ",").contains(",offline,");
        redirect(x, VK_REDIRECT + "#access_token=" + token + "&expires_in=" + (offline ? 0 : 86400) + "&user_id=" + user.id);
    }

    synchronized void vkApiHost(HttpExchange x) throws IOException {
        if (!x.getRequestURI().getPath().equals("/method/getProfiles")) {
            vkError(x, 3, "Unknown method passed");
            return;
        }
        Map<String, String> p = Exchange.params(x);
        // A token is valid here only if it is in vkTokens, and it stays there for the server's
        // whole life. VK stops accepting a token without the offline scope after expires_in
        // seconds, so expires_in is reported here but never enforced.
        if (p.get("access_token") == null || !vkTokens.containsKey(p.get("access_token"))) {
            vkError(x, 5, "User authorization failed: invalid access_token.");
            return;
        }
        String uids = p.get("uids");
        List<String> wanted = new ArrayList<>();
        if (uids == null || uids.isEmpty()) {
            wanted.add(String.valueOf(vkTokens.get(p.get("access_token")).id));
        } else {
            for (String id : uids.split(",")) {
                wanted.add(id.trim());
            }
        }
        List<String> fields = new ArrayList<>();
        for (String f : p.getOrDefault("fields", "").split(",")) {
            fields.add(f.trim());
        }
        JsonArray response = new JsonArray();
        for (String id : wanted) {
            for (VkUser u : vkUsers) {
                if (String.valueOf(u.id).equals(id)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("uid", u.id);
                    o.addProperty("first_name", u.firstName);
                    o.addProperty("last_name", u.lastName);
                    if (fields.contains("sex")) {
                        o.addProperty("sex", u.sex == null ? 0 : u.sex);
                    }
                    if (fields.contains("bdate") && u.bdate != null) {
                        o.addProperty("bdate", u.bdate);
                    }
                    if (fields.contains("photo_medium") && u.photo != null) {
                        o.addProperty("photo_medium", u.photo);
                    }
                    response.add(o);
                }
            }
        }
        JsonObject root = new JsonObject();
        root.add("response", response);
        Exchange.send(x, 200, "application/json; charset=utf-8", gson.toJson(root).getBytes(StandardCharsets.UTF_8));
    }

    private void vkError(HttpExchange x, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", code);
        error.addProperty("error_msg", message);
        JsonObject root = new JsonObject();
        root.add("error", error);
        Exchange.send(x, 200, "application/json; charset=utf-8", gson.toJson(root).getBytes(StandardCharsets.UTF_8));
    }

    // Plumbing

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static void redirect(HttpExchange x, String location) throws IOException {
        x.getResponseHeaders().set("Location", location);
        Exchange.send(x, 302, "text/html; charset=utf-8",
                ("<html><body><a href=\"" + location + "\">Redirecting</a></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void form(HttpExchange x, String body) throws IOException {
        Exchange.send(x, 200, "application/x-www-form-urlencoded; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void pairs(String encoded, List<String[]> out) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            out.add(new String[]{decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1))});
        }
    }

    /** OAuth's percent-encoding (RFC 3986 unreserved characters stay). */
    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String hmacSha1(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
