package by.zenreno.social;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import by.zenberen.app.core.Utils;

/**
 * A social network account. It is kept in the app's "social" preferences under keys prefixed by
 * the network, e.g. "vk_accessToken", beside the app's own "idSocial", "firstName" and
 * "lastName", which AuthActivity writes from the account on login and removes on logout.
 */
public class Account {
    private static final String PREFERENCES = "social";

    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String ACCESS_TOKEN_SECRET = "accessTokenSecret";
    private static final String USER_ID = "userId";
    private static final String PHOTO_ADDRESS = "photoAddress";
    private static final String BIRTHDAY = "birthday";
    private static final String SEX = "sex";
    private static final String[] KEYS = {FIRST_NAME, LAST_NAME, ACCESS_TOKEN, ACCESS_TOKEN_SECRET,
            USER_ID, PHOTO_ADDRESS, BIRTHDAY, SEX};

    public final SocialEnum type;
    public String firstName;
    public String lastName;
    public String accessToken;
    public String accessTokenSecret;
    public String userId;
    public String photoAddress;
    public String birthday;
    /** User.SEX_* code, null when unknown. */
    public Integer sex;

    public Account(SocialEnum type) {
        this.type = type;
    }

    /** Stores every field; a null field removes its key. */
    public void save(Context context) {
        SharedPreferences.Editor editor = Utils.getSharedPreferences(context, PREFERENCES).edit();
        put(editor, FIRST_NAME, firstName);
        put(editor, LAST_NAME, lastName);
        put(editor, ACCESS_TOKEN, accessToken);
        put(editor, ACCESS_TOKEN_SECRET, accessTokenSecret);
        put(editor, USER_ID, userId);
        put(editor, PHOTO_ADDRESS, photoAddress);
        put(editor, BIRTHDAY, birthday);
        if (sex != null)
            editor.putInt(key(type, SEX), sex);
        else
            editor.remove(key(type, SEX));
        editor.apply();
    }

    /** Replaces every field by the stored one (null when not stored). */
    public void restore(Context context) {
        SharedPreferences sp = Utils.getSharedPreferences(context, PREFERENCES);
        firstName = sp.getString(key(type, FIRST_NAME), null);
        lastName = sp.getString(key(type, LAST_NAME), null);
        accessToken = sp.getString(key(type, ACCESS_TOKEN), null);
        accessTokenSecret = sp.getString(key(type, ACCESS_TOKEN_SECRET), null);
        userId = sp.getString(key(type, USER_ID), null);
        photoAddress = sp.getString(key(type, PHOTO_ADDRESS), null);
        birthday = sp.getString(key(type, BIRTHDAY), null);
        sex = sp.contains(key(type, SEX)) ? sp.getInt(key(type, SEX), User.SEX_UNKNOWN) : null;
    }

    /** Removes the stored account of the network. */
    public static void clear(SocialEnum type, Context context) {
        SharedPreferences.Editor editor = Utils.getSharedPreferences(context, PREFERENCES).edit();
        for (String name : KEYS)
            editor.remove(key(type, name));
        editor.apply();
    }

    private void put(SharedPreferences.Editor editor, String name, String value) {
        if (value != null)
            editor.putString(key(type, name), value);
        else
            editor.remove(key(type, name));
    }

    private static String key(SocialEnum type, String name) {
        return type.name().toLowerCase(Locale.US) + "_" + name;
    }
}
