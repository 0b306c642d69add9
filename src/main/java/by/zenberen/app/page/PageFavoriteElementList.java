/*
 * Shows favorite elements as a filterable list, relying on the base list page for the adapter,
 * listener and category. It adds no menu items of its own. The map item, if the menu holds it,
 * sends the adapter's current elements and the category id, or -1 with no category, to the
 * listener.
 */
package by.zenberen.app.page;

import android.location.Location;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import by.zenberen.app.R;
import by.zenberen.app.page.base.BasePageElementList;

public class PageFavoriteElementList extends BasePageElementList
{

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_map:
                listener.onShowMap(adapter.getCurentElements(), category != null ? category.getId() : -1);
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    protected boolean isFilterEnable()
    {
        return true;
    }

    @Override
    protected boolean isFavorite()
    {
        return true;
    }

    /**
     * Hands the new location to the adapter, then redraws the rows so they reflect it.
     */
    public void onUpdate(Location location ){

        adapter.setLocation(location);
        adapter.notifyDataSetChanged();
    }

}
