package by.zenreno.social;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Holds the Twitter client of the login flow and its request token, so that the token fetched
 * before the login page is the one exchanged after it. The consumer key and secret come from
 * Constants, which the Twitter button fills first.
 */
public class TwitterUtil {
    private static final String CALLBACK_URL = "http://app.example/";

    private static TwitterUtil instance;

    private Twitter twitter;
    private RequestToken requestToken;

    public static synchronized TwitterUtil getInstance() {
        if (instance == null)
            instance = new TwitterUtil();
        return instance;
    }

    public synchronized Twitter getTwitter() {
        if (twitter == null)
            twitter = new TwitterFactory(configuration().build()).getInstance();
        return twitter;
    }

    /** Fetched once (until reset()) with the app's callback; null when the fetch fails. */
    public synchronized RequestToken getRequestToken() {
        if (requestToken == null) {
            try {
                requestToken = getTwitter().getOAuthRequestToken(CALLBACK_URL);
            } catch (TwitterException e) {
                e.printStackTrace();
            }
        }
        return requestToken;
    }

    /** Makes getTwitter() act for the user of the given access token. */
    public synchronized void setTwitterFactory(AccessToken accessToken) {
        twitter = new TwitterFactory(configuration().build()).getInstance(accessToken);
    }

    /** Forgets the client and the request token (on logout). */
    public synchronized void reset() {
        twitter = null;
        requestToken = null;
    }

    private static ConfigurationBuilder configuration() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(Constants.TWITTER_CONSUMER_KEY);
        builder.setOAuthConsumerSecret(Constants.TWITTER_CONSUMER_SECRET);
        return builder;
    }
}
