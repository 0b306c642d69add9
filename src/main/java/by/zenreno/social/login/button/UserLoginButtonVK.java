/*
 * Drives a VK login from a button fragment and keeps the access token, user id and profile in an
 * Account. createButton first loads manifest metadata and the VK app id into Constants. A login
 * click opens LoginActivity at the auth URL from Auth. Its result URL is parsed for the token and
 * user id, which are saved and used to build an Api client. A background profile load then fills
 * and saves the rest of the account before the listener is told. restore() builds the client from
 * the saved token once per instance, and isLogin() needs both the token and that client.
 */
package by.zenreno.social.login.button;

import android.app.Activity;
import android.app.ProgressDialog;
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
import by.zenreno.social.LoginActivity;
import by.zenreno.social.OnProfileLoadedListener;
import by.zenreno.social.SocialEnum;
import by.zenreno.social.UserButton;
import by.zenreno.social.base.fragment.UserButtonBase;
import by.zenreno.socialapi.R;

import com.perm.kate.api.Api;
import com.perm.kate.api.Auth;
import com.perm.kate.api.User;

import java.util.Arrays;

public class UserLoginButtonVK extends UserButtonBase implements UserButton {


    private static Bundle metadata = null;
    private Api api;
    /**
     * Set on the first restore() and never cleared, so later calls don't reread the saved account.
     */
    private boolean isAlreadyRestored;
    private Account account = new Account(SocialEnum.VK);

    public UserLoginButtonVK() {
        // getRequestCode() returns this code.
        onActivityResultRequestCode = 326;
    }

    private final int onActivityResultRequestCode;

    /**
     * A client is built only when a saved token exists; otherwise api stays null and isLogin()
     * returns false.
     */
    private void restore() {
        if (!isAlreadyRestored) {
            isAlreadyRestored = true;
            account.restore(getActivity());
            if (account.accessToken != null) {
                api = new Api(account.accessToken, Constants.VK_APP_ID);
            }
        }
    }

    private static void fetchMetadata(Activity context) {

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
     * Needs fetchMetadata to have run first, since it reads the static metadata bundle; an app id
     * already in Constants is kept.
     */
    private static void fetchVkParameters() {

        if (Constants.VK_APP_ID == null) {
            Constants.VK_APP_ID = metadata.getString("com.poloniumarts.vk_app_id");
            assert Constants.VK_APP_ID != null &&
                    Constants.VK_APP_ID.length() > 0 : "You haven't set up com.perm.ApplicationId constant in AndroidManifest.xml";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w("VK", "onActivityResult = " + requestCode + "; result = " + resultCode);
        if (requestCode == onActivityResultRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String url = data.getStringExtra("url");
                Log.w("VK", "onActivityResult url received");
                // An error in the redirect URL is reported before any parsing is tried.
                if (url.contains("error=")) {
                    if (listener != null)
                        listener.onLoggedIn(true, getString(R.string.error_vk), account);
                    Log.w("VK", "onActivityResult onLoggedIn error ");
                    return;
                }
                String[] auth = null;
                try {
                    // The code relies on the parsed array holding the token at index 0 and the
                    // user id at index 1.
                    auth = Auth.parseRedirectUrl(url);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (listener != null)
                        listener.onLoggedIn(true, getString(R.string.error_vk), account);
                    Log.w("VK", "onActivityResult onLoggedIn error ");
                    return;
                }

                account.accessToken = auth[0];
                account.userId = auth[1];
                account.save(getActivity());
                // loadProfileAsync reads both api and account.userId, so they must be set before
                // it runs.
                api = new Api(account.accessToken, Constants.VK_APP_ID);
                loadProfileAsync(new OnProfileLoadedListener() {
                    @Override
                    public void onProfileLoaded(boolean isFail, Throwable exception) {
                        if (listener != null)
                            listener.onLoggedIn(isFail, isFail ? getString(R.string.error_vk) : null, account);
                    }
                });

            } else {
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
        // Loads any saved token before the login screen opens.
        restore();

        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("url", Auth.getUrl(Constants.VK_APP_ID, Auth.getSettings()));
        intent.putExtra("redirect_url", Auth.redirect_url);
        // Started on the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent, onActivityResultRequestCode);
    }

    /**
     * isAlreadyRestored stays set, so after this isLogin() returns false until a new login builds
     * a fresh api.
     */
    @Override
    protected void onClickLogout() {
        api = null;
        account.accessToken = null;
        account.userId = null;
        account.save(getActivity());
        if (listener != null)
            listener.onLoggedOut(false, null, account);
        updateView();
        Account.clear(SocialEnum.VK, getActivity());
    }

    @Override
    public void login() {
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
     * The progress dialog is shown on the UI thread before the request and dismissed after it. The
     * callback's failure flag is true exactly when doInBackground returned an exception.
     */
    private void loadProfileAsync(final OnProfileLoadedListener callback) {
        new AsyncTask<Void, Void, Exception>() {
            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Log.w("VK", "onPreExecute");
                dialog = ProgressDialog.show(getActivity(), getActivity().getString(Constants.PROFILE_HEADER), getActivity().getString(Constants.PROFILE_LOADING), true);
            }

            /**
             * @param params
             * @return null if operation is success otherwise <code>Exception<code/>
             */
            @Override
            protected Exception doInBackground(Void... params) {
                //just collect info about profile
                Exception e = null;
                try {
                    // A non-numeric user id or an empty result list throws here, and that
                    // exception is returned as a failure, not thrown.
                    User me = api.getProfiles(Arrays.asList(Long.valueOf(account.userId)), null, "first_name, last_name, sex, photo_medium", null, null, null).get(0);
                    account.sex = me.sex;
                    account.birthday = me.birthdate;
                    account.firstName = me.first_name;
                    account.lastName = me.last_name;
                    account.photoAddress = me.photo_medium;
                    // Saved only when every field above has been read; a failure leaves the
                    // earlier saved state from onActivityResult.
                    account.save(getActivity());
                } catch (Exception e1) {
                    e = e1;
                }
                return e;
            }

            @Override
            protected void onPostExecute(Exception exception) {
                super.onPostExecute(exception);
                Log.w("VK", "onPostExecute");
                // The dialog is dismissed before the callback, so the listener runs without it on
                // screen.
                dialog.dismiss();

                callback.onProfileLoaded(exception != null, exception);
            }
        }.execute();
    }


    @Override
    protected Button createButton(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fetchMetadata must run before fetchVkParameters, which reads the bundle it fills.
        fetchMetadata(getActivity());
        fetchVkParameters();

        return (Button) inflater.inflate(R.layout.login_vk_button, container, false);
    }

    @Override
    protected int getLoginTitle() {
        return R.string.com_tigre_vk_login;
    }

    @Override
    protected int getLogoutTitle() {
        return R.string.com_tigre_vk_logout;
    }

    @Override
    protected boolean isLogin() {
        // Both the token and a built client are required, so a token that was saved after the
        // one-time restore is not seen here.
        restore();
        return account.accessToken != null && api != null;
    }

    @Override
    public int getRequestCode() {
        return onActivityResultRequestCode;
    }

}
