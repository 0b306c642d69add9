/*
 * Stand-in for the VK library com.perm.kate.api (not served): a VK profile as read from one
 * item of the getProfiles answer (see Api).
 */
package com.perm.kate.api;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String first_name;
    public String last_name;
    /** 1 female, 2 male, 0 not given; null when the answer has no "sex". */
    public Integer sex;
    /** VK's "bdate": "d.M.yyyy", or "d.M" when the year is hidden. */
    public String birthdate;
    public String photo_medium;

    static User parse(JSONObject o) throws JSONException {
        User u = new User();
        u.first_name = string(o, "first_name");
        u.last_name = string(o, "last_name");
        u.sex = o.isNull("sex") ? null : o.getInt("sex");
        u.birthdate = string(o, "bdate");
        u.photo_medium = string(o, "photo_medium");
        return u;
    }

    private static String string(JSONObject o, String name) throws JSONException {
        return o.isNull(name) ? null : o.getString(name);
    }
}
