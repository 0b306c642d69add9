/*
 * Lists the categories the database returns for the current locale with a true second argument.
 * Tapping a category hands it to the hosting activity, which must implement PageCategoryCallBack
 * or onAttach throws. onSetAdapter copies the array into an ArrayList for the adapter and passes
 * this page as its callback. Favorite toggles come back through onFavoriteChange, which saves the
 * category and redraws the list. The page uses no context menu, fast scroll, header or footer.
 */
package by.zenberen.app.page;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import by.zenberen.app.R;
import by.zenberen.app.data.db.GuideDataSource;
import by.zenberen.app.data.models.Category;
import by.zenberen.app.page.adapters.CategorySubAdapter;
import by.zenberen.app.page.base.BasePageList;
import by.zenberen.app.page.core.callback.CategoryCallBack;
import by.zenberen.app.page.core.callback.PageCategoryCallBack;

import java.util.ArrayList;

public class PageFavoriteCategory extends BasePageList implements AdapterView.OnItemClickListener, CategoryCallBack {
    private static final String LOG = "PageSubCategory";
    private CategorySubAdapter adapter;
    protected PageCategoryCallBack listener;

    @Override
    public void onStart() {
        super.onStart();
        // The title is set on every start, after onAttach has provided the listener.
        listener.onSetTitle(R.string.page_fav_category);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is rethrown as a ClassCastException that names the activity, so a wrong
            // host fails as soon as it attaches.
            listener = (PageCategoryCallBack) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PageCategoryCallBack");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // The map action is consumed but does nothing on this page.
            case R.id.action_map:
                break;
            default:
                handled = false;
                break;

        }
        return handled;
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The list position is turned into a category through the adapter before it is handed to
        // the activity.
        listener.onCategorySelected(adapter.getCategory(position));
    }

    @Override
    protected boolean onSetHasContextMenu() {
        return false;
    }


    @Override
    protected boolean onSetFastScroll() {
        return false;
    }

    @Override
    protected BaseAdapter onSetAdapter(LayoutInflater inflater) {
        GuideDataSource db = GuideDataSource.getInstance(getActivity());
        Category[] categories = db.getCategories(listener.onGetLocale(), true);

        // The list is sized to the array; an empty array gives an empty adapter.
        ArrayList<Category> cats = new ArrayList<>(categories.length);

        for (Category category : categories) {
            cats.add(category);
        }
        adapter = new CategorySubAdapter(cats, inflater, this);
        return adapter;
    }

    @Override
    protected View onAddFooter(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected View onAddHeader(LayoutInflater inflater) {
        return null;
    }

    /**
     * The flag on the category object is saved, and notifyDataSetChanged redraws the rows so the
     * change shows at once.
     */
    @Override
    public void onFavoriteChange(Category category) {
        GuideDataSource db = GuideDataSource.getInstance(getActivity());
        db.setCategoryFavorite(category);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
