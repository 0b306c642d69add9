/*
 * Drives a Twitter OAuth login from a button fragment and keeps the resulting tokens and profile
 * in an Account. createButton must run first: it reads the app's manifest metadata into a static
 * bundle, copies the consumer key and secret from it into Constants, and sets them on the
 * twitter4j singleton. A login click runs TwitterAuthenticateTask, which gets a request token from
 * TwitterUtil and opens TwitterLoginActivity for a result under this button's request code.
 * onActivityResult then runs TwitterGetAccessTokenTask, which trades the verifier for an access
 * token, loads the user, saves the account and tells the listener.
 */
package by.zenreno.social.login.button;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import by.zenreno.social.Account;
import by.zenreno.social.Constants;
import by.zenreno.social.SocialEnum;
import by.zenreno.social.TwitterUtil;
import by.zenreno.social.UserButton;
import by.zenreno.social.base.fragment.UserButtonBase;
import by.zenreno.social.ui.TwitterLoginActivity;
import by.zenreno.socialapi.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class UserLoginButtonTwitter extends UserButtonBase implements UserButton {

    private static RequestToken requestToken;
    /**
     * Static, so the client that restore() builds is shared by every instance of this button.
     */
    private static Twitter twitter;

    // Twitter Callback URL
    public static final String OAUTH_CALLBACK_HOST = "callback";
    public static final String TWITTER_CALLBACK_URL = "x-oauthflow-twitter" + "://" + OAUTH_CALLBACK_HOST;
    public static final String TWITTER_CALLBACK_SCHEME = "x-oauthflow-twitter";

    // Twitter OAuth intent extra keys
    static final String TWITTER_IEXTRA_AUTH_URL = "authorize";
    static final String TWITTER_IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
    static final String TWITTER_IEXTRA_OAUTH_TOKEN = "access_token";

    // Shared Preferences
    static final String TWITTER_PREFERENCE_NAME = "twitter_oauth";

    /**
     * Filled once per process by fetchMetadata; every later call reuses it.
     */
    private static Bundle metadata = null;
    private Account account = new Account(SocialEnum.TWITTER);

    public UserLoginButtonTwitter() {
        // getRequestCode() returns this code. Login results are matched against it.
        onActivityResultRequestCode = 3226;
    }

    /**
     * Blank final field, assigned only in the constructor.
     */
    private final int onActivityResultRequestCode;

    /**
     * isLogin() already reloads the account, so the token pair read here is the last one saved;
     * the client is built with the consumer key and secret currently held in Constants.
     */
    public void restore() {
        if (isLogin()) {
            account.restore(getActivity());
            String token = account.accessToken;
            String secret = account.accessTokenSecret;
            twitter = createTwitterFactory().getInstance(new AccessToken(token, secret));
        }
    }

    /**
     * Reads the application's manifest meta-data bundle on the first call only; the assert only
     * runs when assertions are enabled.
     */
    private  static void fetchMetadata(Activity context) {

        if (metadata == null) {
            ApplicationInfo ai = null;
            try {
                ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
            }
            metadata = ai.metaData;
            assert metadata != null :
                    "You haven't set metadata for you project." +
                            " Please, see tutorial:" +
                            "https://wiki.example/setup";
        }
    }

    /**
     * Needs fetchMetadata to have run first, since it reads the static metadata bundle. It reloads
     * both values when either one is still null, so values already set in Constants are kept.
     */
    private static void fetchTwitterParameters() {

        if (Constants.TWITTER_CONSUMER_KEY == null || Constants.TWITTER_CONSUMER_SECRET == null) {

            Constants.TWITTER_CONSUMER_KEY = metadata.getString("by.zenreno.twitter_consumer_key");
            Constants.TWITTER_CONSUMER_SECRET = metadata.getString("by.zenreno.twitter_consumer_secret");

            assert Constants.TWITTER_CONSUMER_KEY != null &&
                    Constants.TWITTER_CONSUMER_KEY.length() > 0 :
                    "You haven't set up com.example.twitter_consumer_key";

            assert Constants.TWITTER_CONSUMER_SECRET != null &&
                    Constants.TWITTER_CONSUMER_SECRET.length() > 0 :
                    "You haven't set up com.example.twitter_consumer_secret";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes only reach the base class.
        if (requestCode == onActivityResultRequestCode) {
            Log.e("twitter", "onActivityResult = " + requestCode);
            // Rebuilds the static client from any token pair saved earlier, before the new values
            // below overwrite the account fields.
            restore();
            if (resultCode == Activity.RESULT_OK) {
                // The verifier extra goes into accessTokenSecret and the oauth_token extra into
                // accessToken; the task below gets the verifier as its only parameter.
                account.accessTokenSecret = data.getStringExtra(TWITTER_IEXTRA_OAUTH_VERIFIER);
                account.accessToken = data.getStringExtra("oauth_token");
                Log.i("onActivityResult", "accessToken received = " + (account.accessToken != null));
                Log.i("onActivityResult", "accessTokenSecret received = " + (account.accessTokenSecret != null));
                // A non-null verifier takes the token-exchange branch in doInBackground; a null
                // one takes the stored-pair branch.
                new TwitterGetAccessTokenTask().execute(account.accessTokenSecret);
            } else {
                // The first argument to onLoggedIn is the failure flag, so true here reports a
                // cancelled or failed login.
                if (listener != null)
                    listener.onLoggedIn(true, "error", account);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onClickLogin() {

        try {
            Twitter twitter = TwitterFactory.getSingleton();

            // The consumer is set only when the singleton lacks one; any exception from this is
            // ignored and the request-token task still runs.
            if (twitter.getConfiguration().getOAuthConsumerKey() == null || twitter.getConfiguration().getOAuthConsumerSecret() == null) {
                twitter.setOAuthConsumer(Constants.TWITTER_CONSUMER_KEY, Constants.TWITTER_CONSUMER_SECRET);
            }
        } catch (Exception e) {

        }
        new TwitterAuthenticateTask().execute();
    }

    @Override
    protected void onClickLogout() {
        // Clears the access token on the shared singleton, shuts it down and resets TwitterUtil,
        // so the next login starts from a new request token.
        Twitter twitter = TwitterFactory.getSingleton();
        twitter.setOAuthAccessToken(null);
        twitter.shutdown();
        TwitterUtil.getInstance().reset();

        if (listener != null) {
            // The listener gets the account before its token fields are cleared, so it still sees
            // the old tokens.
            listener.onLoggedOut(false, null, account);
        }
        account.accessToken = null;
        account.accessTokenSecret = null;
        // Saving the nulls makes the next isLogin() return false.
        account.save(getActivity());
        updateView();
        Account.clear(SocialEnum.TWITTER, getActivity());
    }

    /**
     * Runs the network calls off the UI thread and reports back on it: a User means success and
     * null means failure.
     */
    class TwitterGetAccessTokenTask extends AsyncTask<String, String, User> {
        @Override
        protected void onPostExecute(User user) {
            if (user != null) {
                account.userId = String.valueOf(user.getId());
                account.photoAddress = user.getBiggerProfileImageURL();
                account.lastName = user.getName();
                // The screen name is stored as firstName and the display name as lastName.
                account.firstName = user.getScreenName();

                account.save(getActivity());
                if (listener != null)
                    listener.onLoggedIn(false, null, account);
            } else {
                if (listener != null)
                    listener.onLoggedIn(true, "error", account);
            }
        }

        @Override
        protected User doInBackground(String... params) {
            try {
                // Uses TwitterUtil's client and request token, not the static client that
                // restore() builds.
                Twitter twitter = TwitterUtil.getInstance().getTwitter();
                RequestToken requestToken = TwitterUtil.getInstance().getRequestToken();
                // With a verifier, the request token held by TwitterUtil is exchanged for an
                // access token, which the account keeps. Without one, the stored token pair is
                // installed in TwitterUtil instead.
                if (params[0] != null) {
                    try {
                        AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, params[0]);
                        account.accessToken = accessToken.getToken();
                        account.accessTokenSecret = accessToken.getTokenSecret();
                        // Both token fields are replaced by the access token before the profile
                        // call, so they are set even when showUser then fails.
                        return twitter.showUser(accessToken.getUserId());
                    } catch (TwitterException e) {
                        e.printStackTrace();
                    }
                } else {
                    AccessToken token = new AccessToken(account.accessToken, account.accessTokenSecret);
                    try {
                        TwitterUtil.getInstance().setTwitterFactory(token);
                        Twitter twi = TwitterUtil.getInstance().getTwitter();
                        return twi.showUser(token.getUserId());
                    } catch (TwitterException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {

            }
            // Every failure, including a TwitterException caught and printed above, lands here and
            // is reported as a failed login.
            return null;
        }
    }


    /**
     * Builds the token from whatever pair the account holds now, null fields included.
     */
    private RequestToken loadRequestToken() {
        String token = account.accessToken;
        String secret = account.accessTokenSecret;
        return new RequestToken(token, secret);
    }

    private AccessToken loadAccessToken() {
        String token = account.accessToken;
        String secret = account.accessTokenSecret;
        // Null only when both fields are null; one null field still yields a token.
        if (token == null && secret == null)
            return null;
        return new AccessToken(token, secret);
    }

    /**
     * Check user already logged in your application using twitter Login flow
     */

    @Override
    public void login() {
        // When a saved token exists, success is reported at once and no login screen opens.
        if (isLogin()) {
            if (listener != null)
                listener.onLoggedIn(false, null, account);
        } else {
            super.login();
        }
    }


    @Override
    public void logout() {
        onClickLogout();
    }


    /**
     * fetchMetadata must run before fetchTwitterParameters, and both before the consumer is set on
     * the singleton.
     */
    @Override
    protected Button createButton(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fetchMetadata(getActivity());
        fetchTwitterParameters();

        Twitter twitter = TwitterFactory.getSingleton();

        try {
            if (twitter.getConfiguration().getOAuthConsumerKey() == null || twitter.getConfiguration().getOAuthConsumerSecret() == null) {
                twitter.setOAuthConsumer(Constants.TWITTER_CONSUMER_KEY, Constants.TWITTER_CONSUMER_SECRET);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (Button) inflater.inflate(R.layout.login_twitter_button, container, false);
    }

    @Override
    protected int getLoginTitle() {
        return R.string.com_tigre_twitter_login;
    }

    @Override
    protected int getLogoutTitle() {
        return R.string.com_tigre_twitter_logout;
    }

    @Override
    protected boolean isLogin() {
        // Reloads the account on each call, so the check reflects the last save; only the access
        // token is tested.
        account.restore(getActivity());
        return account.accessToken != null;
    }


    class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> {

        @Override
        protected void onPostExecute(RequestToken requestToken) {
            // If the fragment is no longer attached when the task ends, nothing happens and the
            // listener is not called.
            if (getActivity() != null) {
                if (requestToken == null) {
                    if (listener != null)
                        listener.onLoggedIn(true, "error", account);
                } else {
                    Intent intent = new Intent(getActivity(), TwitterLoginActivity.class);
                    intent.putExtra("url", requestToken.getAuthenticationURL());
                    intent.putExtra("redirect_url", "http://app.example/");
                    // Started on the activity, so the result reaches this fragment's
                    // onActivityResult only if the host activity passes it on; getRequestCode()
                    // exposes the code for matching it.
                    getActivity().startActivityForResult(intent, onActivityResultRequestCode);
                }
            }
        }

        @Override
        protected RequestToken doInBackground(String... params) {
            return TwitterUtil.getInstance().getRequestToken();
        }
    }

    /**
     * Builds a new factory on each call from the values in Constants at that moment, so
     * fetchTwitterParameters must have filled them.
     */
    public static TwitterFactory createTwitterFactory() {
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        configurationBuilder.setOAuthConsumerKey(Constants.TWITTER_CONSUMER_KEY);
        configurationBuilder.setOAuthConsumerSecret(Constants.TWITTER_CONSUMER_SECRET);
        return new TwitterFactory(configurationBuilder.build());
    }

    @Override
    public int getRequestCode() {
        return onActivityResultRequestCode;
    }

}
