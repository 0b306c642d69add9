/*
 * List page showing the subcategories of one category, sorted by name without regard to case, with
 * a search view and a map item in the action bar. setCategory must be called before the adapter is
 * built; without a category the list is empty and a generic title is shown. The hosting activity
 * must implement both PageCategoryCallBack and PageSearchCallBack. The first receives title, map
 * and selection calls. The second is passed this page when the page starts and again when it
 * stops. Favorite changes made in the list come back through onFavoriteChange and are written to
 * the database.
 */
package by.zenberen.app.page;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import by.zenberen.app.R;
import by.zenberen.app.core.Log;
import by.zenberen.app.data.db.GuideDataSource;
import by.zenberen.app.data.models.Category;
import by.zenberen.app.page.adapters.CategorySubAdapter;
import by.zenberen.app.page.base.BasePageList;
import by.zenberen.app.page.core.callback.CategoryCallBack;
import by.zenberen.app.page.core.callback.PageCategoryCallBack;
import by.zenberen.app.page.core.callback.PageSearchCallBack;
import by.zenberen.app.page.core.callback.SearchPageInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PageSubCategory extends BasePageList implements SearchPageInterface ,AdapterView.OnItemClickListener,CategoryCallBack
{
    private static final String LOG = "PageSubCategory";

    /**
     * The parent category whose children are listed. Null gives an empty list and the default
     * title.
     */
    private Category category;

    public void setCategory(Category category)
    {
        this.category = category;
    }

    // *********************************************************************************************
    //
    // Search
    //
    // *********************************************************************************************

    @Override
    public void onSearchRequested()
    {
        Log.d(LOG, "onSearchRequested + searchView = " + searchView + " searchView.isIconified = " + (searchView != null ? searchView.isIconified() : null));

        if (searchView != null) {

            // Switches between the collapsed icon and the open field. Nothing happens if the menu
            // has not yet created the search view.
            searchView.setIconified(!searchView.isIconified());
        }
    }

    /**
     * Set in onAttach. onStart and onStop use it to register and unregister this page.
     */
    private PageSearchCallBack listenerSearch;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Each cast fails with a ClassCastException that names the missing interface, so a wrong
        // host is caught when the page attaches.
        try {
            listener = (PageCategoryCallBack) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+ " must implement PageCategoryCallBack");
        }

        try {
            listenerSearch = (PageSearchCallBack)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PageSearchCallBack");
        }
    }

    // *********************************************************************************************
    //
    // onStart
    //
    // *********************************************************************************************
    @Override
    public void onStart()
    {
        super.onStart();

        // Paired with onPageSearchStop in onStop.
        listenerSearch.onPageSearchStart(this);

        if (category == null) {

            listener.onSetTitle(R.string.page_category_sub);
        } else {

            listener.onSetTitle(category.getName());
        }
    }

    // *********************************************************************************************
    //
    // onCreate
    //
    // *********************************************************************************************
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        //
        // Входим в меню
        //
        inflater.inflate(R.menu.page_category, menu);
        // *****************************************************************************************
        //
        // AppCompat
        //
        // *****************************************************************************************
        MenuItem searchItem = menu.findItem(R.id.action_search);

        // The search item's action view is the AppCompat SearchView. Its submit button is hidden.
        searchView = (SearchView)MenuItemCompat.getActionView(searchItem);

        searchView.setSubmitButtonEnabled(false);

        searchView = (SearchView)MenuItemCompat.getActionView(searchItem);

        searchView.setSubmitButtonEnabled(false);
        // *****************************************************************************************
        //
        // Ограничение ширины поиска
        //
        // *****************************************************************************************
        int width = getResources().getDisplayMetrics().widthPixels;

        // Caps the field at 400 dp. For example, a 1440 px screen at density 3 is 480 dp wide, so
        // the width becomes 1200 px. A 1080 px screen at density 3 is 360 dp wide and keeps its
        // full 1080 px.
        if (width / getResources().getDisplayMetrics().density > 400) {

            width = (int)(400 * getResources().getDisplayMetrics().density);
        }

        searchView.setMaxWidth(width);
        // *****************************************************************************************
        //
        // отступ до краёв для SearchView
        //
        // *****************************************************************************************
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Set the padding around the frame layout
            int padding = (int)(20 * getResources().getDisplayMetrics().density);
            searchView.setPadding(padding, 0, padding, 0);
            searchView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            // From Honeycomb on, the padding is 8 dp on each side, which is 24 px at density 3.
            // Centering is applied below for both branches.
            int padding = (int)(8 * getResources().getDisplayMetrics().density);
            searchView.setPadding(padding, 0, padding, 0);
        }
        // *****************************************************************************************
        //
        // Align
        //
        // *****************************************************************************************
        searchView.setGravity(Gravity.CENTER_HORIZONTAL);
        // *****************************************************************************************
        //
        // Searchable
        //
        // *****************************************************************************************
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Gives the view the hosting activity's searchable settings, looked up by its component
        // name.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // *****************************************************************************************
        //
        // Иконки и фоны
        //
        // *****************************************************************************************
        setSearchIcons();

        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Replaces the collapsed search icon and its background, found by the AppCompat id inside the
     * SearchView. It needs searchView to be set, so it runs only after onCreateOptionsMenu has
     * fetched the view.
     */
    private void setSearchIcons()
    {
        ImageView searchButton = (ImageView)searchView.findViewById(R.id.search_button);
        searchButton.setImageResource(R.drawable.categories_poisk);
        searchButton.setBackgroundResource(R.drawable.selectable_background_cityguideactionbartheme);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_map:
                // Reads the id of the category set through setCategory, or -1 when none is set.
                listener.onShowMap(category != null ? category.getId() : -1);
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    // *********************************************************************************************
    //
    // onStop
    //
    // *********************************************************************************************
    @Override
    public void onStop()
    {
        super.onStop();

        // Runs after super.onStop and undoes the registration made in onStart.
        listenerSearch.onPageSearchStop(this);
    }
    // *********************************************************************************************
    //
    // OnClick
    //
    // *********************************************************************************************
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        // position refers to the sorted list built in onSetAdapter and is passed straight to the
        // adapter to get the category.
        listener.onCategorySelected(adapter.getCategory(position));
    }
    // *********************************************************************************************
    //
    // Abstract
    //
    // *********************************************************************************************
    @Override
    protected boolean onSetHasContextMenu() { return false; }
    /**
     * This hook and the one above turn off the base list's context menu and fast scroll for this
     * page.
     */
    @Override
    protected boolean onSetFastScroll() { return false; }

    private SearchView searchView;
    protected PageCategoryCallBack listener;

    private CategorySubAdapter adapter;

    @Override
    protected BaseAdapter onSetAdapter(LayoutInflater inflater)
    {
        // Collects the child names and sorts them without regard to case. Each sorted name then
        // pulls in every child with exactly that name that is not yet added. For example, children
        // "b", "A", "a" give names "b", "A", "a", which sort stably to "A", "a", "b". The
        // categories follow in that same order.
        ArrayList<Category> categories = new ArrayList<>();

        if (category != null) {
            // A null child list would throw at size(). An empty one gives an empty adapter.
            ArrayList<Category> subCategories = category.getCategories();

            List<String> list = new ArrayList<>();
            for (int i = 0; i < subCategories.size(); i++) {

                list.add(subCategories.get(i).getName());
            }
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareToIgnoreCase(s2);
                }
            });

            for (int i = 0; i < list.size(); i++) {

                for (int j = 0; j < subCategories.size(); j++) {

                    // A category whose name is shared is taken at the first of its names only.
                    if (list.get(i).equals(subCategories.get(j).getName()) && !categories.contains(subCategories.get(j))) {
                        categories.add(subCategories.get(j));
                    }
                }
            }
        }
        // This page is passed to the adapter as its CategoryCallBack, the interface that
        // onFavoriteChange implements.
        adapter = new CategorySubAdapter(categories, inflater, this);
        return adapter;
    }

    @Override
    protected View onAddFooter(LayoutInflater inflater)
    {
        return null;
    }

    @Override
    protected View onAddHeader(LayoutInflater inflater)
    {
        return null;
    }

    @Override
    public void onFavoriteChange(Category category) {

        // Writes the favorite state of the given category to the database, then redraws the rows
        // so the new state shows.
        GuideDataSource db = GuideDataSource.getInstance(getActivity());
        db.setCategoryFavorite(category);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
