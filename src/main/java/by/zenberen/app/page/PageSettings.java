/*
 * Settings page with buttons for login or logout, language, a store review, contacting the
 * developers and refreshing data, all sent to one click handler. onCreateView wires up the buttons
 * and shows the app version name. onResume relabels the login button from the saved social name
 * each time the page comes back, so the label tracks a login or logout made elsewhere. The update
 * and language items restart the app through the splash screen with update flags.
 */
package by.zenberen.app.page;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import by.zenberen.app.R;
import by.zenberen.app.activity.AuthActivity;
import by.zenberen.app.activity.SplashActivity;
import by.zenberen.app.core.Log;
import by.zenberen.app.core.Utils;
import by.zenberen.app.page.base.BasePage;

public class PageSettings extends BasePage implements View.OnClickListener
{
    private Button login;

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sp = Utils.getSharedPreferences(getActivity(), "social");
        String name = sp.getString("firstName", "");
        String lastName = sp.getString("lastName", "");
        // Joins the saved names the same way the review form does: both names are joined with a
        // space, or the last name is used alone.
        if (name.length() > 0 && lastName.length() > 0) {
            name += " " + lastName;
        } else if (name.length() == 0 && lastName.length() > 0) {
            name = lastName;
        }

        // A joined name longer than 5 characters counts as logged in. For example, "ab cd" is
        // exactly 5 characters, so it still shows the login label.
        if (name.length() > 5) {

            login.setText(R.string.settings_auth_logout);
        } else {

            login.setText(R.string.settings_auth);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.page_settings, container, false);

        login = ((Button)v.findViewById(R.id.settings_auth));
        login.setOnClickListener(this);
        v.findViewById(R.id.settings_lang).setOnClickListener(this);
        v.findViewById(R.id.settings_write_review).setOnClickListener(this);
        v.findViewById(R.id.settings_write_to_us).setOnClickListener(this);
        v.findViewById(R.id.settings_update).setOnClickListener(this);

        TextView version = (TextView) v.findViewById(R.id.version);

        // Stays empty if the package lookup fails, so the version label still formats.
        String app_ver = "";

        try {
            app_ver = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("PageSettings", e.getMessage());
        }

        // The format string takes the version name first and the year string second.
        version.setText(String.format(getString(R.string.settings_version), app_ver, getString(R.string.version_year_2015)));

        return v;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        switch (v.getId()) {
            // Both update items restart through SplashActivity and finish this activity. The
            // language item also sets CLEAR_TOP and the update_local extra, while the plain update
            // only asks for a server update.
            case R.id.settings_update:
                intent = new Intent(getActivity(), SplashActivity.class);
                intent.putExtra("update_server", true);
                startActivity(intent);
                getActivity().finish();
                break;
            case R.id.settings_lang:
                intent = new Intent(getActivity(), SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("update_server", true);
                intent.putExtra("update_local", true);
                startActivity(intent);
                getActivity().finish();
                break;
            case R.id.settings_write_to_us:

                // Opens a chooser of mail apps, with the developer address filled in and the app
                // name as the subject.
                ShareCompat.IntentBuilder.from(getActivity())
                        .setType("message/rfc822")
                        .addEmailTo(getString(R.string.contact_developer_email))
                        .setSubject(getString(R.string.app_name))
                        .setChooserTitle(R.string.contact_developer)
                        .startChooser();

                break;
            case R.id.settings_write_review:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                // The exception is caught so that the click does nothing instead of crashing the
                // page.
                try {
                    startActivity(intent);
                } catch (Exception e) {

                    // No app can open the market link
                }
                break;
            case R.id.settings_auth:
                // Always sends logout=true and key=1, whatever label onResume gave the button.
                intent = new Intent(getActivity(), AuthActivity.class);
                intent.putExtra("logout", true);
                intent.putExtra("key", 1);
                startActivity(intent);
                break;
        }
    }
}
