/*
 * Listens, between onStart and onStop, for broadcasts from the data sync service. "action_error"
 * opens a dialog offering a retry, and "action_state" toggles the progress view through the
 * abstract onShowProgress. A retry starts the Server service with an "action_sync" intent carrying
 * a force flag and the data type taken from the error broadcast.
 */
package by.zenberen.app.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.ActionBarActivity;

import by.zenberen.app.R;
import by.zenberen.app.core.server.Server;

import com.afollestad.materialdialogs.MaterialDialog;

public abstract class BaseDataActivity extends ActionBarActivity {

    /**
     * Broadcasts without an action, or with any other action, are ignored.
     */
    private BroadcastReceiver receiverSync = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "action_error":
                        showDataBaseError(intent.getStringExtra("type"));
                        break;
                    case "action_state":
                        // Progress shows while key_progress is 1 (a download started) and hides at
                        // 0 (it ended). A missing extra reads as -1 and hides it.
                        onShowProgress(intent.getIntExtra("key_progress", -1) == 1);
                        break;
                }
            }
        }
    };

    /**
     * The cancel button finishes the activity. The load button asks the Server service for a
     * forced sync of the same type named by the error broadcast.
     */
    protected void showDataBaseError(final String type) {
        new MaterialDialog.Builder(this)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        finish();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        sentActionSync(true, type);
                    }
                })
                .title(R.string.dialog_title_database_error)
                .content(R.string.dialog_message_datdbase_error)
                .positiveText(R.string.dialog_load)
                .negativeText(R.string.dialog_cancel)
                .show();
    }
    /**
     * The force flag and type are sent as the key_force and key_type extras of an "action_sync"
     * intent to the Server service.
     */
    protected void sentActionSync(boolean force, String type) {
        Intent intent = new Intent(this, Server.class);
        intent.setAction("action_sync");
        intent.putExtra("key_force", force);
        intent.putExtra("key_type", type);
        startService(intent);
    }

    /**
     * Registration here and removal in onStop keep the calls paired, so broadcasts sent while the
     * activity is stopped are not received.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_error");
        filter.addAction("action_state");
        registerReceiver(receiverSync, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiverSync);
    }

    /**
     * Called by the receiver for every "action_state" broadcast; subclasses decide where progress
     * is shown.
     */
    public abstract void onShowProgress(boolean needShow);
}
