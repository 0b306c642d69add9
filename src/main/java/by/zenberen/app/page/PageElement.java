/*
 * Shows one guide entry taken from the local GuideDataSource by the id passed to setElementId. The
 * view shows its picture, distance, promotion and discount, phones, site, opening hours, address,
 * properties and cached reviews. Taps toggle the favorite flag in the database, open the map or a
 * route, dial a number, or start a review. While the page is started, a broadcast receiver waits
 * for a successful review post and then fetches reviews through a RequestTask. Those results
 * return through onLoadOk and rebuild the review table with fillReview. onStop cancels the task
 * and unregisters the receiver that onStart registered.
 */
package by.zenberen.app.page;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import by.zenberen.app.R;
import by.zenberen.app.core.ZenbeRen;
import by.zenberen.app.core.Log;
import by.zenberen.app.core.Utils;
import by.zenberen.app.core.enums.RequestStatus;
import by.zenberen.app.core.enums.RequestType;
import by.zenberen.app.core.server.OnRequestCallBack;
import by.zenberen.app.core.server.Request;
import by.zenberen.app.core.server.RequestTask;
import by.zenberen.app.data.db.GuideDataSource;
import by.zenberen.app.data.models.Element;
import by.zenberen.app.data.models.Property;
import by.zenberen.app.data.models.ReviewModel;
import by.zenberen.app.page.base.BasePageElement;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageElement extends BasePageElement implements View.OnClickListener, OnRequestCallBack {
    private static final String LOG = "PageElement";

    /**
     * Loaded in onCreateView for the current locale; stays null when the database has no row, and
     * then no view is filled and no click listeners are attached.
     */
    private Element element;

    private TableLayout reviewsView;

    private ImageView favorite;

    /**
     * Must be set through setElementId before onCreateView runs; it keys both the element lookup
     * and the cached review lookup.
     */
    private int elementId;

    // request
    private RequestTask task;

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts are handled only while the
     * page is started. Missing "key" and "keystatus" extras fall back to 0 before the enum lookup,
     * and only a REQUEST_POST_REVIEW with TASK_OK does anything.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                RequestType key = RequestType.valueOf(intent.getIntExtra("key", 0));
                RequestStatus status = RequestStatus.valueOf(intent.getIntExtra("keystatus", 0));
                switch (key) {
                    case REQUEST_POST_REVIEW:
                        switch (status) {
                            case TASK_OK:
                                // An element without a topic yet takes the "TID" extra and saves
                                // it to the database; if the extra is absent, -1 is stored and the
                                // fetch below is skipped.
                                if (element.getTopiId() <= 0) {
                                    int tid = intent.getIntExtra("TID", -1);
                                    element.setTopiId(tid);
                                    GuideDataSource db = GuideDataSource.getInstance(getActivity());
                                    db.updateElement(element);
                                }
                                // Reviews are only fetched when the topic id is positive and the
                                // network is up; the reply arrives in onLoadOk.
                                if (element.getTopiId() > 0 && Utils.isNetworkConnected(getActivity())) {
                                    task = new RequestTask();
                                    // Asks for 3 reviews for the topic, with this page as the
                                    // callback.
                                    task.AddRequestApis(Request.createRequestGetReviews(element.getTopiId(), 3, PageElement.this));
                                    listener.onShowProgress(true);
                                }
                                break;
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the menu whose action_map item is handled in onOptionsItemSelected; it only appears
        // because onCreateView calls setHasOptionsMenu.
        inflater.inflate(R.menu.page_elements, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;

        // The map action is consumed only when the element is loaded, a listener exists and the
        // fragment is attached; anything else goes to the superclass.
        if (element != null && listener != null && getActivity() != null && item.getItemId() == R.id.action_map) {
            listener.onShowMap(element, element.getCategoryId());
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onStart() {
        super.onStart();
        listener.onSetTitle(R.string.page_element);
        // The receiver only sees broadcasts sent with this action string.
        IntentFilter filter = new IntentFilter("by.zenberen.app.core.server.callback.action");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Must stay paired with unregisterReceiver in onStop, since unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(receiver, filter);


        // Снимем фокус с title
        getView().findViewById(R.id.site).requestFocus();
    }

    /**
     * Kept so that fillReview can inflate review rows later, including from network callbacks that
     * run after onCreateView.
     */
    private LayoutInflater inflater;

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Without this the options menu, and so the map action, would not be shown.
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.page_element, container, false);

        GuideDataSource db = GuideDataSource.getInstance(getActivity());

        reviewsView = (TableLayout) v.findViewById(R.id.element_table_review);

        // Depends on elementId already being set; everything below runs only for a found element.
        element = db.getElement(elementId, listener.onGetLocale());


        if (element != null) {

            // INVISIBLE rather than GONE keeps the icon's space in the layout either way.
            if (element.isClose()) {
                // Включаем
                v.findViewById(R.id.icon_close).setVisibility(View.VISIBLE);
            } else {
                // Выключаем
                v.findViewById(R.id.icon_close).setVisibility(View.INVISIBLE);
            }

            ((TextView) v.findViewById(R.id.title)).setText(element.getName());


            ImageView icon = (ImageView) v.findViewById(R.id.icon);

            // When onLoadingImages is true, the local image folder and local picture path are used
            // with the local-loaded flag; otherwise the other folder, path and flag are used.
            // Either branch falls back to no_img when its flag is false.
            if (listener.onLoadingImages()) {
                if (element.isPicIsLoadedLocal()) {
                    ImageLoader.getInstance().displayImage(Utils.getImageFolderPath(getActivity(), true) + element.getPictureURLLocal(), icon);
                } else {
                    icon.setImageResource(R.drawable.no_img);
                }

            } else {
                if (element.isPicIsLoaded()) {
                    ImageLoader.getInstance().displayImage(Utils.getImageFolderPath(getActivity(), false) + element.getPictureURL(), icon);
                } else {
                    icon.setImageResource(R.drawable.no_img);
                }
            }

            favorite = (ImageView) v.findViewById(R.id.favorite);
            if (element.isFavorite()) {
                favorite.setImageResource(R.drawable.hearl_white_on);
            } else {
                favorite.setImageResource(R.drawable.hearl_white_off);
            }

            favorite.setOnClickListener(this);
            v.findViewById(R.id.review).setOnClickListener(this);

            View action = v.findViewById(R.id.view_action);
            View discount = v.findViewById(R.id.view_discount);

            // Distance
            if (listener.onGetLocation() != null) {
                // The result is treated as kilometres, and the element's longitude is passed
                // before its latitude. For example, 0.35 uses the metre string with 350.0, 12.4
                // uses the kilometre string with 12.4, and 1500 shows "---". With no location the
                // distance view keeps its layout text.
                double distanse = Utils.calculateDistanse(listener.onGetLocation(), element.getLongitude(), element.getLatitude());
                if (distanse < 1000) {
                    TextView view = ((TextView) v.findViewById(R.id.distanse));
                    String text = getString(distanse > 1 ? R.string.element_distanse_km : R.string.element_distanse_m);
                    view.setText(String.format(text, distanse > 1 ? distanse : distanse * 1000));
                } else {
                    ((TextView) v.findViewById(R.id.distanse)).setText("---");
                }
            } else {
                Log.e("dis\ttanse", "location = null");
            }

            // The promotion and discount rows appear only for non-empty text; the label resource
            // and the element text are joined and parsed as HTML, so markup in the element text is
            // rendered.
            if (element.getAction() != null && element.getAction().length() > 0) {
                action.setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.action)).setText(Html.fromHtml(getString(R.string.element_promotion) + element.getAction()));
            } else {
                action.setVisibility(View.GONE);
            }

            if (element.getDiscount() != null && element.getDiscount().length() > 0) {
                discount.setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.discount)).setText(Html.fromHtml(getString(R.string.element_discount) + element.getDiscount()));
            } else {
                discount.setVisibility(View.GONE);
            }

            // raiting

            ((RatingBar) v.findViewById(R.id.rating_element)).setRating(element.getRating());

            // phones
            String[] phones = element.getPhoneNumbers();

            TableLayout table = (TableLayout) v.findViewById(R.id.element_table);

            // Each number gets its own inflated row in element_table; with no numbers the whole
            // table is hidden.
            if (phones != null && phones.length > 0) {
                for (final String phoneNumber : phones) {
                    View phoneView = inflater.inflate(R.layout.item_phone, table, false);
                    table.addView(phoneView);
                    ImageView iconPhone = (ImageView) phoneView.findViewById(R.id.icon_phone);
                    iconPhone.setImageResource(Utils.getPhoneIcon(phoneNumber));

                    TextView phone = (TextView) phoneView.findViewById(R.id.phone);


                    // A leading 'v', 'm', 'l' or 'c' (the operator) is dropped from the displayed
                    // text and the dial URI. Each "/" starts a new line. The icon and the analytics
                    // label get the raw string.
                    Character character = phoneNumber.charAt(0);
                    final String number = character == 'v' || character == 'm' || character == 'l' || character == 'c'
                            ? phoneNumber.substring(1) : phoneNumber;
                    // The dial URI below uses number with its "/" characters kept; only the shown
                    // text breaks lines. For example, "c123/456" shows as "123" and "456" on two
                    // lines and dials "tel:123/456".
                    phone.setText(number.replace("/", "\n"));


                    // click
                    phoneView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Sends one analytics event per tap, tagged with the element id and
                            // the raw stored string.
                            ZenbeRen.getTracker(getActivity()).send(new HitBuilders.EventBuilder()
                                    .setCategory("onPhoneClick")
                                    .setAction("element - " + element.getId())
                                    .setLabel("phone:" + phoneNumber)
                                    .build());

                            // ACTION_DIAL only opens the dialer; when no app handles it the
                            // exception is logged and nothing is shown to the user.
                            try {
                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                callIntent.setData(Uri.parse("tel:" + number));
                                startActivity(callIntent);
                            } catch (ActivityNotFoundException activityException) {
                                Log.e(LOG, activityException.toString());
                            }

                        }
                    });
                }
            } else {
                table.setVisibility(View.GONE);
            }

            String address = element.getAddress();
            String location = element.getLocationDetails();

            String site = element.getSite();
            String work = element.getWorktime();

            View viewAddress = v.findViewById(R.id.view_address);
            View viewSite = v.findViewById(R.id.view_site);
            View viewWork = v.findViewById(R.id.view_worktime);


            // The site row is hidden when the site is null or empty.
            if (site != null && site.length() > 0) {
                TextView textView = ((TextView) viewSite.findViewById(R.id.site));
                textView.setText(site);
                viewSite.setVisibility(View.VISIBLE);
            } else {
                viewSite.setVisibility(View.GONE);
            }


            // Worked example: " Mon-Fri 9-18\Sat,Sun" loses its leading space, its backslash
            // becomes a line break and its comma gets a space, giving "Mon-Fri 9-18" over "Sat,
            // Sun".
            if (work != null && work.length() > 0) {

                if(work.startsWith(" ")) {
                    work = work.substring(1);
                }

                // Backslashes become line breaks, spacing around separators is normalized
                work = work.replaceAll("\\\\","\n")
                        .replaceAll(",", ", ")
                        .replaceAll("\n ", "\n")
                        .replaceAll(" \n", "\n");

                // Only the RU locale gets its day names rewritten by Utils.replaceDayRu; other
                // locales show the text as normalized above.
                switch (listener.onGetLocale()) {
                    case RU:
                        work = Utils.replaceDayRu(work);
                        break;
                }

                ((TextView) viewWork.findViewById(R.id.worktime)).setText(work);
                viewWork.setVisibility(View.VISIBLE);
            } else {
                viewWork.setVisibility(View.GONE);
            }

            // The block appears if either the address or the location detail is non-empty, and a
            // null part becomes an empty string. The address text and the route button both go to
            // this class's onClick.
            if ((address != null && address.length() > 0) || (location != null && location.length() > 0)) {
                viewAddress.setVisibility(View.VISIBLE);


                TextView text = (TextView) viewAddress.findViewById(R.id.adress);

                viewAddress.findViewById(R.id.address_route).setOnClickListener(this);
                text.setOnClickListener(this);
                text.setText(Html.fromHtml((address != null ? address : "") + "<br><small><font color=\"#99aab7\">" + (location != null ? location : "") + "</font></small>"));
            } else {
                viewAddress.setVisibility(View.GONE);
            }


            TextView countTitle = (TextView) v.findViewById(R.id.review_count);
            // The count is shown as "(n)" only when positive; for example, 7 shows "(7)".
            if (element.getCountReviews() > 0) {
                countTitle.setText(String.format("(%d)", element.getCountReviews()));
                countTitle.setVisibility(View.VISIBLE);

            } else {
                countTitle.setVisibility(View.GONE);
            }


            // Properties 188 and 189 set the type text instead of being listed. Null values, "N"
            // values, and ids 56 and 59 are skipped. "Y" is replaced on the Property object itself
            // by the localized "have" string. Backslashes in values become "; ", so "a\b" is
            // listed as "a; b". With a null property list, view_property keeps its layout
            // visibility.
            if (element.getProperties() != null) {
                View viewp = v.findViewById(R.id.view_property);

                StringBuilder text = new StringBuilder();

                for (Property property : element.getProperties()) {
                    if (property.getId() == 188 || property.getId() == 189) {
                        ((TextView) v.findViewById(R.id.type)).setText(property.getValue());
                        Log.e("element", "value = " + property.getValue());
                    } else {
                        if (property.getValue() != null &&
                                !property.getValue().equals("N") && property.getId() != 56 && property.getId() != 59) {
                            if (property.getValue().equals("Y")) {
                                property.setValue(getString(R.string.element_property_have));
                            }

                            text.append("<b>")
                                    .append(property.getName())
                                    .append(": </b>")
                                    .append(property.getValue().replaceAll("\\\\", "; "))
                                    .append("<br>");
                        }
                    }

                }

                // The property block is hidden when no property was appended.
                if (text.length() > 0) {
                    viewp.setVisibility(View.VISIBLE);
                    TextView textProp = (TextView) viewp.findViewById(R.id.property);
                    textProp.setText(Html.fromHtml(text.toString()));
                } else {
                    viewp.setVisibility(View.GONE);
                }
            }

            // Cached reviews are shown first; -1 makes fillReview use the cached list size. The
            // element's review count decides whether a "more" row is added.
            fillReview(db.getReviews(elementId), -1, element.getCountReviews());

        }
        return v;
    }


    /**
     * shownCount is the count the server reported (-1 means use list.size()), and countAll is the
     * total. A null list leaves the current rows untouched. Each item is inserted at index 0, so
     * the last list entry ends up on top.
     */
    private void fillReview(List<ReviewModel> list, int shownCount, int countAll) {
        if (list != null) {

            int size, moreSize;
            if (shownCount == -1) {
                size = list.size();
            } else {
                size = shownCount;
            }
            // The "more" row asks for 10 more than are shown now; for example, 3 shown out of 25
            // requests 13.
            moreSize = size + 10;

            // Each call replaces the whole table, so a server result replaces the cached rows
            // instead of adding to them.
            reviewsView.removeAllViews();

            for (ReviewModel model : list) {
                View item = inflater.inflate(R.layout.item_review, reviewsView, false);

                ((TextView) item.findViewById(R.id.name)).setText(model.getName());
                ((TextView) item.findViewById(R.id.time)).setText(model.getTime());
                ((TextView) item.findViewById(R.id.text)).setText(model.getText());
                ((RatingBar) item.findViewById(R.id.rating)).setRating(model.getRating());
                reviewsView.addView(item, 0);
            }

            // The "more" row goes at the bottom and only when fewer reviews are shown than
            // countAll.
            if (size < countAll) {
                View item = inflater.inflate(R.layout.item_review_more, reviewsView, false);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The existing task is reused when there is one; without network a warning
                        // dialog is shown instead.
                        if (Utils.isNetworkConnected(getActivity())) {
                            if (task == null)
                                task = new RequestTask();

                            task.AddRequestApis(Request.createRequestGetReviews(element.getTopiId(), moreSize, PageElement.this));
                            listener.onShowProgress(true);
                        } else {
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.dialog_title_warning)
                                    .content(R.string.dialog_review_load_no_internet)
                                    .positiveText(R.string.dialog_ok)
                                    .show();
                        }
                    }
                });
                reviewsView.addView(item);
            }


        }
    }

    /**
     * Cancels pending requests, unregisters the receiver from onStart and hides the progress
     * indicator, so no review callback or broadcast is handled while stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (task != null) {
            task.cancel();
        }
        getActivity().unregisterReceiver(receiver);

        listener.onShowProgress(false);
    }


    /**
     * One handler serves the favorite icon, the address text, the route button and the review
     * button; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favorite:
                // The flag is flipped in memory, saved through setElementFavorite, and then the
                // heart icon is redrawn from the new value.
                element.setFavorite(!element.isFavorite());// Меняем избранное
                GuideDataSource db = GuideDataSource.getInstance(getActivity());
                db.setElementFavorite(element);

                if (element.isFavorite()) {
                    favorite.setImageResource(R.drawable.hearl_white_on);
                } else {
                    favorite.setImageResource(R.drawable.hearl_white_off);
                }

                break;

            case R.id.adress:
                Log.e("map", "onClick address");
                // A latitude or longitude of 500 or more counts as no usable position, so the map
                // is not opened; the route case below uses the same test.
                if (element.getLatitude() < 500 && element.getLongitude() < 500) {
                    listener.onShowMap(element, element.getCategoryId());
                }
                break;
            case R.id.address_route:


                // прокладываем маршруты
                if (!(element.getLatitude() >= 500 || element.getLongitude() >= 500)) {

                    if (listener.onGetLocation() != null) {

                        // Both a missing location and a missing network show the same GPS dialog.
                        if (Utils.isNetworkConnected(getActivity())) {
                            try {
                                // Opens a Google Maps directions URL from the current position
                                // (saddr) to the element (daddr) with ACTION_VIEW; any exception,
                                // including no handling app, is only printed.
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://maps.google.com/maps?saddr=" +
                                                java.lang.Double.toString(listener.onGetLocation().getLatitude()) +
                                                "," + java.lang.Double.toString(listener.onGetLocation().getLongitude()) +
                                                "&daddr=" + java.lang.Double.toString(element.getLatitude()) +
                                                "," + java.lang.Double.toString(element.getLongitude())));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showGpsError();
                        }
                    } else {
                        showGpsError();
                    }
                }
                break;

            case R.id.review:
                postReview();
                break;
        }
    }

    private void showGpsError() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_gps)
                .content(R.string.dialog_gps_message)
                .positiveText(R.string.dialog_ok)
                .show();
    }

    /**
     * The name comes from the "social" preferences. It is the first and last name joined by a
     * space when both are set, the last name alone when the first is empty, and the first name
     * alone otherwise. It must be longer than 5 characters: "Abc De" (6) opens the review editor,
     * while "Abc" (3) offers login through onNeedLogin.
     */
    private void postReview() {
        SharedPreferences shp = Utils.getSharedPreferences(getActivity(), "social");
        String name = shp.getString("firstName", "");
        String last = shp.getString("lastName", "");
        if (name.length() > 0 && last.length() > 0) {
            name += " " + last;
        } else {
            if (name.length() == 0 && last.length() > 0) {
                name = last;
            }
        }

        if (name.length() > 5) {
            listener.onWriteReview(element);
        } else {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_title_warning)
                    .content(R.string.dialog_review_no_name)
                    .positiveText(R.string.dialog_auth)
                    .negativeText(R.string.dialog_cancel)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            listener.onNeedLogin();
                        }
                    })
                    .show();
        }
    }


    boolean show;

    /**
     * Progress is hidden for every result, but only REQUEST_GET_REVIEW is processed. The JSON must
     * hold COUNT, ALL and RESULT; a missing key or unparsable text goes to onLoadError, and an
     * empty RESULT leaves the table as it is.
     */
    @Override
    public void onLoadOk(Request request) {
        listener.onShowProgress(false);

        if (request.getKeyRequest() == RequestType.REQUEST_GET_REVIEW) {
            try {
                JSONObject json = new JSONObject(request.getResult());

                int shownCount = json.getInt("COUNT");
                int countAll = json.getInt("ALL");

                JSONArray array = json.getJSONArray("RESULT");
                if (array.length() > 0) {
                    List<ReviewModel> list = new ArrayList<ReviewModel>();
                    // The array is read back to front, and fillReview inserts each row at the top,
                    // so rows end up in JSON order. For example, [a, b, c] becomes the list [c, b,
                    // a] and shows a, b, c.
                    for (int i = array.length() - 1; i >= 0; i--) {
                        // A review that fails to parse is logged and skipped; non-JSON failures
                        // are also reported to Crashlytics, and the other reviews are still shown.
                        try {
                            ReviewModel model = new ReviewModel(array.getJSONObject(i));
                            list.add(model);
                        } catch (JSONException je) {
                            Log.e(LOG, je.toString());
                        } catch(Exception e) {
                            Log.e(LOG, e.toString());
                            Crashlytics.logException(e);
                        }
                    }


                    fillReview(list, shownCount, countAll);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                onLoadError(request);
            }
        }
    }

    /**
     * Progress updates need no handling here.
     */
    @Override
    public void onProgressUpdate(Request request) {

    }

    /**
     * Any exception while building the toast, for example when the fragment is no longer attached
     * and getString throws, is swallowed.
     */
    @Override
    public void onLoadError(Request request) {
        listener.onShowProgress(false);
        try {
            Toast.makeText(getActivity(), getString(R.string.element_review_load_error), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }


}
