/*
 * Form page for writing a review of one element. It fills in the author name from saved social
 * profile data, checks the lengths of the name and the text, and hands a ReviewModel to the
 * listener before closing. A broadcast receiver registered in onStart listens for the server's
 * reply to the post. When the reply is a success, it stores the returned topic id on the element
 * and saves the element to the local database. setElement must be called before a review is sent,
 * because both the model and the receiver read the element.
 */
package by.zenberen.app.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;

import by.zenberen.app.R;
import by.zenberen.app.core.Utils;
import by.zenberen.app.core.enums.RequestStatus;
import by.zenberen.app.core.enums.RequestType;
import by.zenberen.app.data.db.GuideDataSource;
import by.zenberen.app.data.models.Element;
import by.zenberen.app.data.models.ReviewModel;
import by.zenberen.app.page.base.BasePageElement;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

public class PageReviewPost extends BasePageElement
{

    private EditText nameEdit;
    private EditText textEdit;

    /**
     * The element being reviewed. Its id and topic id go into the model, and its topic id is
     * replaced when the post succeeds.
     */
    private Element element;

    private RatingBar ratingBar;

    @Override
    public void onStart()
    {
        super.onStart();

        listener.onSetTitle(R.string.page_post_review);

        //
        // Register Receiver
        //
        IntentFilter filter = new IntentFilter("by.zenberen.app.core.server.callback.action");
        // The receiver gets broadcasts with this action while the page is started, and after a
        // review is sent until its result arrives. It must be paired with the unregister in onStop
        // or, after a review is sent, in onReceive.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Set once a review is sent. The page closes at once, so the receiver then stays registered
     * past onStop and unregisters itself when the post result arrives.
     */
    private boolean sent;

    /**
     * Unregistering mirrors the registration in onStart, unless a sent review's result is still to
     * come. Unregistering a receiver that is not registered throws, so the two must stay paired.
     */
    @Override
    public void onStop()
    {
        //
        // UnRegister Receiver
        //
        if (!sent) {
            getActivity().unregisterReceiver(receiver);
        }

        super.onStop();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null) {

                // Missing extras default to 0 before they are mapped through the enums. Only
                // REQUEST_POST_REVIEW replies are acted on; other request types that arrive with
                // the same action are ignored.
                RequestType key = RequestType.valueOf(intent.getIntExtra("key", 0));
                RequestStatus result = RequestStatus.valueOf(intent.getIntExtra("keystatus", 0));

                if (key == RequestType.REQUEST_POST_REVIEW) {

                    if (sent) {
                        // onStop left it registered for this result; the page may be gone.
                        context.unregisterReceiver(this);
                    }
                    // Only TASK_OK is handled. Any other status leaves the element unchanged.
                    switch (result) {
                        case TASK_OK: {
                            // A missing TID extra gives -1, which is still set on the element and
                            // saved.
                            int TID = intent.getIntExtra("TID", -1);
                            element.setTopiId(TID);

                            // The database is reached through the receiver's context rather than
                            // the fragment, so this step still works after the page has closed.
                            GuideDataSource db = GuideDataSource.getInstance(context);
                            db.updateElement(element);
                            break;
                        }
                    }
                }
            }
        }
    };

    public void setElement(Element element)
    {
        this.element = element;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.page_post_review, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this call onCreateOptionsMenu is not run, and the send item never appears.
        setHasOptionsMenu(true);

        SharedPreferences sp = Utils.getSharedPreferences(getActivity(), "social");
        String name = sp.getString("firstName", "");
        String lastName = sp.getString("lastName", "");
        // Joins first and last name with a space when both are present, or uses the last name
        // alone. A first name alone is kept as it is. For example, "first" and "last" give "first
        // last", and "" and "last" give "last".
        if (name.length() > 0 && lastName.length() > 0) {
            name += " " + lastName;
        } else if (name.length() == 0 && lastName.length() > 0) {
            name = lastName;
        }

        View v = inflater.inflate(R.layout.page_review_post, container, false);

        nameEdit = (EditText) v.findViewById(R.id.review_edit_name);
        nameEdit.setText(name);
        textEdit = (EditText) v.findViewById(R.id.review_edit_text);
        ratingBar = (RatingBar)v.findViewById(R.id.ratingBar);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The send item posts the review first. Every item, send included, then goes on to the
        // superclass handler, whose result is returned.
        switch (item.getItemId()) {
            case R.id.action_send:
                postReview();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a dialog built from three string resource ids, with one positive button and no
     * callback attached.
     */
    private void showMessageDialog(int titleRes, int textRes, int btnRes)
    {
        new MaterialDialog.Builder(getActivity())
            .title(titleRes)
            .content(textRes)
            .positiveText(btnRes)
            .show();
    }

    private void postReview()
    {
        // With no network connection, only a warning is shown and nothing is sent.
        if (Utils.isNetworkConnected(getActivity())) {

            String name = nameEdit.getText().toString();
            String text = textEdit.getText().toString();

            // The name is checked before the text. A name under 4 characters, such as "abc", is
            // reported even if the text is long. Text under 10 characters is reported next. Each
            // case shows a dialog and moves focus to the field at fault.
            if (name.length() < 4) {
                showMessageDialog(R.string.dialog_title_warning, R.string.dialog_message_no_name_review, R.string.dialog_ok);
                nameEdit.requestFocus();
            } else if (text.length() < 10) {
                showMessageDialog(R.string.dialog_title_warning, R.string.dialog_message_no_text_review, R.string.dialog_ok);
                textEdit.requestFocus();
            } else {
                float rating = ratingBar.getRating();
                // element must already be set. A null element throws here before anything is
                // posted.
                ReviewModel model = new ReviewModel(name, text, rating, element.getId(), element.getTopiId());
                this.listener.onPostReview(model);
                // Set right after the model is handed off, so the coming onStop leaves the
                // receiver registered for the reply.
                sent = true;

                // Hiding the keyboard is best effort. Any failure is logged to Crashlytics and
                // does not stop the page from closing.
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {

                        View v = getActivity().getCurrentFocus();
                        if(v != null) {

                            IBinder binder = v.getWindowToken();
                            if (binder != null) {

                                imm.hideSoftInputFromWindow(binder, 0);
                            }
                        }
                    }
                } catch (Exception e) {

                    Crashlytics.logException(e);
                }

                // Leaves the page. Because sent is now true, onStop will not unregister the
                // receiver.
                listener.onBackPressed();
            }
        } else {
            showMessageDialog(R.string.dialog_title_warning, R.string.dialog_review_no_internet, R.string.dialog_ok);
        }
    }
}
