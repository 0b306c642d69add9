package by.zenreno.social;

import by.zenreno.socialapi.R;

/**
 * Keys of the social networks, read from the manifest meta-data by the login buttons, and the
 * strings of the profile loading dialog.
 */
public class Constants {
    public static String TWITTER_CONSUMER_KEY;
    public static String TWITTER_CONSUMER_SECRET;
    public static String VK_APP_ID;

    public static final int PROFILE_HEADER = R.string.com_poloniumarts_please_wait;
    public static final int PROFILE_LOADING = R.string.com_poloniumarts_loading;
}
