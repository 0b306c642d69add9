/*
 * Element list page without filter or favorites mode, built on the shared list base; its one
 * handled menu action sends the adapter's current elements to the map.
 */
package by.zenberen.app.page;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import by.zenberen.app.R;
import by.zenberen.app.page.base.BasePageElementList;

public class PageElementList extends BasePageElementList {

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.action_map:
                // With no category set, -1 is passed as the category id.
                listener.onShowMap(adapter.getCurentElements(), category != null ? category.getId() : -1);
                break;
            default:
                handled = false;

        }
        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.page_list_elements, menu);
    }

    @Override
    protected boolean isFilterEnable() {
        return false;
    }

    @Override
    protected boolean isFavorite() {
        return false;
    }

}
