/*
 * Element list page with a filter drawer at the right edge, built on the shared list base. The
 * menu groups follow the drawer state: filter_main shows while the drawer is closed and
 * filter_main_drawer while it is open. The back key first closes an open drawer and reports it
 * handled. Otherwise it resets open and banks to false and returns false.
 */
package by.zenberen.app.page;

import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import by.zenberen.app.R;
import by.zenberen.app.page.base.BasePageElementList;

public class PageElementListFilter extends BasePageElementList {

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // A null pane counts as a closed drawer.
        boolean opened = pane != null && pane.isDrawerOpen(Gravity.RIGHT);
        menu.setGroupVisible(R.id.filter_main, !opened);
        menu.setGroupVisible(R.id.filter_main_drawer, opened);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.page_list_elements_filter, menu);
    }

    @Override
    public boolean onBackPressed() {
        boolean opened = pane != null && pane.isDrawerOpen(Gravity.RIGHT);
        if (opened) {
            pane.closeDrawer(Gravity.RIGHT);
        } else {
            // The chained assignment clears both flags in one step.
            open = banks = false;
        }
        return opened;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.action_map:
                listener.onShowMap(adapter.getCurentElements(), category != null ? category.getId() : -1);
                break;

            case R.id.action_filter_open:
            // Both menu ids toggle the drawer, and nothing happens without a pane.
            case R.id.action_filter:
                if (pane != null) {
                    if (pane.isDrawerOpen(Gravity.RIGHT)) {
                        pane.closeDrawer(Gravity.RIGHT);
                    } else {
                        pane.openDrawer(Gravity.RIGHT);
                    }
                }
                break;
            case R.id.action_aplay:
                onAplayFilter(true);
                break;
            case R.id.action_clear:
                onClearFilter();
                break;
            default:
                handled = false;
        }

        return handled;
    }

    @Override
    protected boolean isFilterEnable() {
        return true;
    }

    @Override
    protected boolean isFavorite() {
        return false;
    }
}
