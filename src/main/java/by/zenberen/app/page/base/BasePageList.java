/*
 * Base fragment that builds a ListView from the page_list layout and fills it through subclass
 * hooks. These hooks supply an optional header and footer, the adapter, context menu registration
 * and fast scrolling. The fragment itself handles item clicks and scroll events, and it requests
 * an options menu.
 */
package by.zenberen.app.page.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import by.zenberen.app.R;
import by.zenberen.app.core.Log;

public abstract class BasePageList extends BasePage implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page_list, container, false);
		ListView list = (ListView) v.findViewById(R.id.list);
		View view = onAddHeader(inflater);
		if (view != null) {
			// Header and footer are added before setAdapter and are not selectable. Because
			// ListView counts the header, click positions are offset by one when a header exists.
			list.addHeaderView(view, null, false);
		}
		view = onAddFooter(inflater);
		if (view != null) {
			list.addFooterView(view, null, false);
		}
		Log.i("baselist", "list = "+list);
		list.setAdapter(onSetAdapter(inflater));
		list.setOnItemClickListener(this);
		list.setOnScrollListener(this);
		if (onSetHasContextMenu())
			registerForContextMenu(list);
		list.setFastScrollEnabled(onSetFastScroll());
		setHasOptionsMenu(true);
		return v;
	}

	protected abstract boolean onSetFastScroll();

	protected abstract boolean onSetHasContextMenu();

	protected abstract View onAddFooter(LayoutInflater inflater);

	protected abstract View onAddHeader(LayoutInflater inflater);

	protected abstract BaseAdapter onSetAdapter(LayoutInflater inflater);
}
