/*
 * Decides how the user enters the app when this screen opens. It either logs out of the stored
 * network (when the "logout" extra is set), enters directly with saved names, starts a login, or
 * enters as a guest. The state lives in the "social" preferences as the idSocial int plus
 * firstName and lastName: readSavedIdSocial loads the id and saveIdSocial writes all three. The
 * login fragments report back through the OnUserButtonCallBack methods, and a successful login
 * leads to onEnterInApp. That method sends an analytics event, saves the state, and either just
 * finishes or opens MainActivity. onActivityResult passes each result on to the fragment whose
 * request code it matches.
 */
package by.zenberen.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Toast;

import by.zenberen.app.R;
import by.zenberen.app.core.ZenbeRen;
import by.zenberen.app.core.Log;
import by.zenberen.app.core.Utils;
import by.zenreno.social.Account;
import by.zenreno.social.OnUserButtonCallBack;
import by.zenreno.social.SocialEnum;
import by.zenreno.social.base.fragment.UserButtonBase;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AuthActivity extends ActionBarActivity implements View.OnClickListener, OnUserButtonCallBack {
    private static final String LOG = "AuthActivity";
    private UserButtonBase buttonFacebook;
    private UserButtonBase buttonGP;
    private UserButtonBase buttonTwitter;
    private UserButtonBase buttonVK;
    private SocialEnum idSocial;
    /**
     * From the "lang" intent extra; true makes MainActivity start with the reload action instead
     * of start.
     */
    private boolean lang;
    /**
     * From the "key" intent extra. A value of 1 means return to the caller instead of opening
     * MainActivity.
     */
    private int key;
    private View progress;
    private ProgressDialog dialog;

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // устанавливаем анимацию перехода
        overridePendingTransition(R.anim.page_activity_in, R.anim.page_activity_out);
    }

    @Override
    public void finish() {
        overridePendingTransition(R.anim.page_activity_in, R.anim.page_activity_out);
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        if (i != null) {
            // Missing extras leave key at 0 and lang at false, which leads to the normal start of
            // MainActivity.
            key = i.getIntExtra("key", 0);
            lang = i.getBooleanExtra("lang", false);
        }

        setContentView(R.layout.activity_city_guide_auth);
        progress = findViewById(R.id.progress);
        findViewById(R.id.button_none).setOnClickListener(this);
        // Must run before the logout and login switches below, because both read idSocial.
        readSavedIdSocial();

        buttonFacebook = (UserButtonBase) getSupportFragmentManager().findFragmentById(R.id.UserLoginButtonFacebook);
        buttonGP = (UserButtonBase) getSupportFragmentManager().findFragmentById(R.id.UserLoginButtonGp);
        buttonVK = (UserButtonBase) getSupportFragmentManager().findFragmentById(R.id.UserLoginButtonVK);
        buttonTwitter = (UserButtonBase) getSupportFragmentManager().findFragmentById(R.id.UserLoginButtonTwitter);
        boolean needLogout = getIntent().getBooleanExtra("logout", false);
        Log.d(LOG, "needLogout = " + needLogout);
        if (needLogout) {
            // Each known network logs out through its own fragment. For any other value, only the
            // stored id is removed here.
            switch (idSocial) {
                case FACEBOOK:
                    buttonFacebook.logout();
                    break;
                case TWITTER:
                    buttonTwitter.logout();
                    break;
                case VK:
                    buttonVK.logout();
                    break;
                case GPLUS:
                    buttonGP.logout();
                    break;
                default:
                    SharedPreferences sp = Utils.getSharedPreferences(this, "social");
                    sp.edit().remove("idSocial").apply();
                    break;
            }

        } else {
            SharedPreferences sp = Utils.getSharedPreferences(this, "social");
            String lastName = sp.getString("lastName", "");
            String firstName = sp.getString("firstName", "");
            // Saved names count as an active session, even if only one of them is set.
            if (lastName.length() > 0 || firstName.length() > 0) {
                onEnterInApp(firstName, lastName, false);
            } else {
                // Reached only when no names are saved. Without an idSocial key, the switch uses
                // whatever readId(-1) returned. With a key stored (a guest choice, see onClick),
                // the user enters directly as NONE.
                if (!sp.contains("idSocial")) {
                    switch (idSocial) {
                        case FACEBOOK:
                            buttonFacebook.login();
                            break;
                        case TWITTER:
                            buttonTwitter.login();
                            break;
                        case VK:
                            buttonVK.login();
                            break;
                        case GPLUS:
                            buttonGP.login();
                            break;
                    }
                } else {
                    idSocial = SocialEnum.NONE;
                    onEnterInApp(null, null, true);
                }
            }
        }
    }

    private void readSavedIdSocial() {
        SharedPreferences saver;
        saver = Utils.getSharedPreferences(this, "social");
        // Passes -1 when nothing was ever saved.
        idSocial = SocialEnum.readId(saver.getInt("idSocial", -1));
    }

    /**
     * Writes the id and both names together. Guest entry (null names, skip true) stores the NONE
     * id and removes both names. Logout (null names, skip false) removes all three keys. A login
     * with only a first name stores the id and firstName and removes lastName.
     */
    private void saveIdSocial(String firstName, String lastName, boolean skip) {
        SharedPreferences saver;
        SharedPreferences.Editor editor;

        saver = Utils.getSharedPreferences(this, "social");
        editor = saver.edit();

        boolean first = firstName != null && firstName.length() > 0;
        boolean second = lastName != null && lastName.length() > 0;

        if (!first && !second && !skip)
            editor.remove("idSocial");
        else
            editor.putInt("idSocial", idSocial.getId());
        if (first)
            editor.putString("firstName", firstName);
        else
            editor.remove("firstName");
        if (second)
            editor.putString("lastName", lastName);
        else
            editor.remove("lastName");
        // apply() writes in the background, so the values are in memory for reads right away even
        // before they reach disk.
        editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivity Result", "code = " + requestCode + " result = " + resultCode);
        if (buttonFacebook != null && requestCode == buttonFacebook.getRequestCode())
            buttonFacebook.onActivityResult(requestCode, resultCode, data);
        // Google+ takes its own request code and also the code one below it. With a code of 10,
        // results for 9 and 10 both go to it.
        if (buttonGP != null && (requestCode == buttonGP.getRequestCode() || requestCode + 1 == buttonGP.getRequestCode()))
            buttonGP.onActivityResult(requestCode, resultCode, data);
        if (requestCode == buttonTwitter.getRequestCode())
            buttonTwitter.onActivityResult(requestCode, resultCode, data);
        if (requestCode == buttonVK.getRequestCode())
            buttonVK.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The event action is "Enter-" followed by the enum's string form, for example "Enter-NONE"
     * for a guest. The state is saved before the screen is left.
     */
    private void onEnterInApp(String firstName, String lastName, boolean skip) {
        // send google analytics
        Tracker t = ZenbeRen.getTracker(this);
        String event = "Enter-" + idSocial;
        t.send(new HitBuilders.EventBuilder()
                .setCategory("onEnterInApp")
                .setAction(event)
                .build());
        saveIdSocial(firstName, lastName, skip);
        switch (key) {
            case 1:
                finish();
                break;
            default:
                Intent intent = new Intent(this, MainActivity.class);
                // The network enum goes to MainActivity as an intent extra under "idSocial".
                intent.putExtra("idSocial", idSocial);
                if (lang)
                    intent.setAction("by.zenberen.app.activity.reload");
                else
                    intent.setAction("by.zenberen.app.activity.start");
                startActivity(intent);
                break;
        }
        Log.w("Activity", "finish");
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_none:
                // Entering as a guest with skip true keeps the NONE id stored, so the next launch
                // reaches the guest branch in onCreate without showing the buttons' login.
                idSocial = SocialEnum.NONE;
                onEnterInApp(null, null, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStateChange() {

    }

    @Override
    public void onLoggedIn(boolean isFail, String exception, Account account) {
        if (progress != null)
            progress.setVisibility(View.GONE);
        if (dialog != null)
            dialog.dismiss();
        if (!isFail) {
            idSocial = account.type;
            onEnterInApp(account.firstName, account.lastName, false);
        } else {
            Toast.makeText(getApplicationContext(), exception, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoggedOut(boolean isFail, String exception, Account account) {
        // Passing null names with skip false removes the id and both names, so the next launch
        // starts without a saved session.
        idSocial = SocialEnum.NONE;
        progress.setVisibility(View.GONE);
        saveIdSocial(null, null, false);
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onConnectionFaid() {
        // Hides the progress view and shows a generic error toast, without changing the stored
        // state.
        progress.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onStartConnection() {
        // Made visible here and hidden again by the logged-in, logged-out and connection-failed
        // callbacks.
        progress.setVisibility(View.VISIBLE);
    }
}
