/*
 * Stand-in for the VK library com.perm.kate.api (not served): calls of the VK API with a user's
 * access token. getProfiles is a GET of
 * https://api.vk.com/method/getProfiles?uids=1,2&fields=..&access_token=TOKEN (domains, name_case,
 * captcha_key, captcha_sid when given); the answer is
 * {"response":[{"uid":..,"first_name":..,"last_name":..,"sex":..,"bdate":..,"photo_medium":..}]},
 * or {"error":{"error_code":..,"error_msg":..}}.
 */
package com.perm.kate.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

public class Api {
    private static final String BASE_URL = "https://api.vk.com/method/";
    private static final int TIMEOUT = 20000;

    private final String accessToken;

    /** appId is not needed by the calls made here. */
    public Api(String accessToken, String appId) {
        this.accessToken = accessToken;
    }

    public ArrayList<User> getProfiles(Collection<Long> uids, Collection<String> domains, String fields,
                                       String nameCase, String captchaKey, String captchaSid)
            throws IOException, JSONException {
        StringBuilder query = new StringBuilder();
        param(query, "uids", join(uids));
        param(query, "domains", join(domains));
        param(query, "fields", fields);
        param(query, "name_case", nameCase);
        param(query, "captcha_key", captchaKey);
        param(query, "captcha_sid", captchaSid);
        JSONObject root = get("getProfiles", query);
        JSONArray array = root.getJSONArray("response");
        ArrayList<User> users = new ArrayList<User>();
        for (int i = 0; i < array.length(); i++)
            users.add(User.parse(array.getJSONObject(i)));
        return users;
    }

    private JSONObject get(String method, StringBuilder query) throws IOException, JSONException {
        param(query, "access_token", accessToken);
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + method + "?" + query).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null)
                throw new IOException("VK " + method + ": HTTP " + connection.getResponseCode());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            try {
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
            } finally {
                in.close();
            }
            JSONObject root = new JSONObject(out.toString("UTF-8"));
            if (root.has("error")) {
                JSONObject error = root.getJSONObject("error");
                // A VK error answer becomes a plain IOException carrying only the code and message
                // in this stub, unlike the library, which throws its own KException.
                throw new IOException("VK " + method + ": " + error.optInt("error_code") + " " + error.optString("error_msg"));
            }
            return root;
        } finally {
            connection.disconnect();
        }
    }

    private static void param(StringBuilder query, String name, String value) {
        if (value == null)
            return;
        if (query.length() > 0)
            query.append('&');
        query.append(name).append('=').append(Auth.encode(value));
    }

    private static String join(Collection<?> values) {
        if (values == null)
            return null;
        StringBuilder s = new StringBuilder();
        for (Object value : values) {
            if (s.length() > 0)
                s.append(',');
            s.append(value);
        }
        return s.toString();
    }
}
