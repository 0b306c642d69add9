/*
 * Map page that inflates its own menu and answers two items. The address item shows or hides a
 * search bar, and the "me" item asks the hosting activity for the current location and logs it.
 * The hosting activity must implement PageNavigationCallBack, which onAttach checks. The page also
 * keeps the list of elements passed in through setElements.
 */
package by.zenberen.app.page;

import android.app.Activity;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;

import by.zenberen.app.R;
import by.zenberen.app.core.Log;
import by.zenberen.app.data.models.Element;
import by.zenberen.app.page.adapters.AddressAdapter;
import by.zenberen.app.page.base.BasePage;
import by.zenberen.app.page.core.callback.PageNavigationCallBack;

import com.google.android.gms.maps.MapView;

import java.util.ArrayList;

public class PageMapGoogle extends BasePage implements TextWatcher
{
    static final int LOADER_TIME_ID = 1;

    //
    // Callback
    //
    protected PageNavigationCallBack listener;

    /**
     * The cast runs at attach time, so a host without PageNavigationCallBack fails at once with a
     * message that names the interface, not later inside a menu handler.
     */
    @Override public void onAttach( Activity activity )
    {
        super.onAttach(activity);

        try {
            listener = (PageNavigationCallBack)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PageNavigationCallBack");
        }
    }

    // *********************************************************************************************
    //
    // Options menu
    //
    // *********************************************************************************************
    private MapView mapView;

    boolean map = false;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.page_map, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // True marks the item as handled here. False passes the event on to the activity or other
        // fragments.
        boolean result;

        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_adress:
                // The address item toggles the search bar. Showing it clears the old text and
                // registers this page as the text watcher. Without a search bar in the page's
                // view, the item is left to other handlers.
                if (search == null || searchText == null) {
                    result = false;
                    break;
                }
                if (search.getVisibility() == View.VISIBLE) {

                    search.setVisibility(View.GONE);
                } else {

                    search.setVisibility(View.VISIBLE);
                    searchText.setText("");
                    searchText.addTextChangedListener(this);
                }
                result = true;
                break;
            case R.id.action_me:
                // The location can come back null, as the check below allows for. It is logged
                // either way.
                Location location = listener.onGetLocation();
                Log.i("location", "location = " + location);

                if (mapView != null && location != null) {
                }

                result = true;
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    private View search;

    private View buttonClear;

    private AutoCompleteTextView searchText;

    private ArrayList<Element> elements;

    private AddressAdapter adapter;

    /**
     * Keeps the reference it is given, so later changes made to that list by the caller are seen
     * here too.
     */
    public void setElements(ArrayList<Element> elements) {
        this.elements = elements;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
