/*
 * Stand-in for the VK library com.perm.kate.api (not served): the OAuth "implicit flow" of VK.
 * The login page is https://oauth.vk.com/authorize?client_id=..&scope=..&redirect_uri=..
 * &response_type=token&display=touch; after the user allows it, VK redirects to
 * https://oauth.vk.com/blank.html#access_token=TOKEN&expires_in=0&user_id=ID (or, on refusal,
 * #error=..&error_description=..).
 */
package com.perm.kate.api;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Auth {
    public static String redirect_url = "https://oauth.vk.com/blank.html";

    private static final String AUTHORIZE_URL = "https://oauth.vk.com/authorize";

    public static String getUrl(String appId, String settings) {
        return AUTHORIZE_URL
                + "?client_id=" + encode(appId)
                + "&scope=" + encode(settings)
                + "&redirect_uri=" + encode(redirect_url)
                + "&response_type=token"
                + "&display=touch";
    }

    /** The access asked for: the profile needs none, "offline" keeps the stored token valid. */
    public static String getSettings() {
        return "offline";
    }

    /**
     * Reads access_token and user_id from the redirect URL's fragment (or its query when it has no
     * fragment); returns {token, user_id}.
     */
    public static String[] parseRedirectUrl(String url) throws Exception {
        String token = null;
        String userId = null;
        if (url != null) {
            int start = url.indexOf('#');
            if (start < 0)
                start = url.indexOf('?');
            if (start >= 0) {
                for (String pair : url.substring(start + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq < 0)
                        continue;
                    String name = pair.substring(0, eq);
                    String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    if (name.equals("access_token"))
                        token = value;
                    else if (name.equals("user_id"))
                        userId = value;
                }
            }
        }
        if (token == null || token.length() == 0 || userId == null || userId.length() == 0)
            throw new Exception("Failed to parse redirect url " + url);
        return new String[]{token, userId};
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
