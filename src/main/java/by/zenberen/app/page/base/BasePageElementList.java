/*
 * Base fragment that lists elements, pages them in on scroll and offers a right-side filter
 * drawer. onCreateView builds the list and footer and starts the elements loader. Checked filters
 * are turned into an SQL join by onAplayFilter and passed through a Bundle to onCreateLoader, and
 * onLoadFinished fills the adapter. Scrolling to the end starts the wait loader, whose result
 * calls adapter.addCount(10). The flags loading and filterEnable coordinate these steps, while
 * subclasses supply isFilterEnable and isFavorite and the inherited listener supplies locale,
 * location and titles.
 */
package by.zenberen.app.page.base;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import by.zenberen.app.R;
import by.zenberen.app.core.Log;
import by.zenberen.app.core.SlidindLayout;
import by.zenberen.app.data.db.GuideDataSource;
import by.zenberen.app.data.models.Bank;
import by.zenberen.app.data.models.Category;
import by.zenberen.app.data.models.Element;
import by.zenberen.app.data.models.Filter;
import by.zenberen.app.page.adapters.ElementAdapter;
import by.zenberen.app.page.adapters.FilterAdapter;
import by.zenberen.app.page.core.ElementsLoaderV2Short;
import by.zenberen.app.page.core.WaitLoader;
import by.zenberen.app.page.core.callback.ElementCallBack;

import java.util.HashSet;
import java.util.List;

public abstract class BasePageElementList extends BasePageElement implements ElementCallBack,
		AdapterView.OnItemClickListener, SlidindLayout.OnSlidindCallBack, AbsListView.OnScrollListener,
		DrawerLayout.DrawerListener {
	private static final String LOG = "PageElementList";
	/**
	 * The two ids keep the paging wait and the element query as separate loaders in the same
	 * LoaderManager.
	 */
	protected final static int LOADER_WAIT = 30;
	protected final static int LOADER_ELEMENTS = 31;
	protected String query;
	protected ListView list;
	protected Category category;
	protected DrawerLayout pane;
	protected FilterAdapter filterAdapter;
	protected ElementAdapter adapter;
	private View progress;
	private View footer;
	private View more;
	private TextView moreTitle;
	private CheckBox boxOpen;
	private CheckBox boxBanks;
	protected boolean open;
	protected boolean banks;
	private boolean showAll;
	/**
	 * Set when the next element load comes from a filter change, so that its result scrolls the
	 * list back to the top, after which it is cleared.
	 */
	private boolean filterEnable;
	/**
	 * True while either loader is running; onScroll checks it so that at most one page-in is
	 * started at a time.
	 */
	private boolean loading;

	/**
	 * call when filter is finish
	 */
	@Override
	public void onFilterFinish() {
		showMore();
		if (filterEnable && list != null) {
			// The flag is cleared after 200 ms rather than at once, leaving time for a pending
			// onLoadFinished to see it and scroll to the top.
			list.postDelayed(new Runnable() {
				@Override
				public void run() {
					filterEnable = false;
				}
			}, 200);
		}
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// Rebuilds the options menu so it matches the drawer's open or closed state.
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}

	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	public void onResume() {
		super.onResume();
		list.setOnScrollListener(this);
		if (boxOpen != null) {
			boxOpen.setChecked(open);
		}
		if (boxBanks != null)
			boxBanks.setChecked(banks);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops any pending page-in, which the next scroll event after onResume starts again. The
		// checkbox states are saved here and restored in onResume.
		if (getLoaderManager().getLoader(LOADER_WAIT) != null) {
			// Destroying a loader that has not delivered calls no onLoaderReset.
			loading = false;
		}
		getLoaderManager().destroyLoader(LOADER_WAIT);
		// Removing the listener keeps scroll events from starting a page-in while the page is
		// paused.
		list.setOnScrollListener(null);
		if (boxOpen != null) {
			open = boxOpen.isChecked();
		}
		if (boxBanks != null)
			banks = boxBanks.isChecked();
	}

	public void setCategoryId(Category category) {
		this.category = category;
	}

	@Override
	public void onStart() {
		super.onStart();
		showMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer is the list's only extra row and is added as not selectable, so position
		// indexes the adapter directly.
		listener.onElementsSelect(adapter.getElement(position));
	}

	/**
	 * Sets the footer from the load state: while loading, the footer is shown with its title
	 * hidden; when adapter.showMore() is false and the total is 0, the footer and title are shown
	 * as the empty state; in every other case the footer is hidden.
	 */
	private void showMore() {
		if (getActivity() != null) {
			if (loading) {
				footer.setVisibility(View.VISIBLE);
				more.setVisibility(View.GONE);
				moreTitle.setVisibility(View.GONE);
			} else {
				more.setVisibility(View.GONE);
				if (!(adapter.showMore())) {
					if (adapter.getTotal() == 0) {
						footer.setVisibility(View.VISIBLE);
						moreTitle.setVisibility(View.VISIBLE);
					} else {
						footer.setVisibility(View.GONE);
						moreTitle.setVisibility(View.GONE);
					}
				} else {
					footer.setVisibility(View.GONE);
				}
			}
			if (category != null) {
				// The subtitle shows the count, for example the title_count string followed by "
				// (12)" for 12 elements.
				listener.onSetTitle(category.getName(), getString(R.string.title_count) + " (" + adapter.getTotal() + ")");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		boolean filter = isFilterEnable();
		View v = inflater.inflate(R.layout.page_element_list_filter_drawer, container, false);
		progress = v.findViewById(R.id.progress);
		list = (ListView) v.findViewById(R.id.list);
		footer = inflater.inflate(R.layout.list_item_footer_element_loading, null, false);
		list.addFooterView(footer, null, false);
		more = footer.findViewById(R.id.progress);
		moreTitle = (TextView) footer.findViewById(R.id.title);
		Log.e("main", "onLoadingImages = " + listener.onLoadingImages() + "\nsavedInstanceState=" + savedInstanceState);
		// A fresh view with an adapter that already holds rows reuses those rows without querying
		// again; otherwise a new adapter is created and the full element query starts.
		if(adapter==null || adapter.getTotal()<=0){
			adapter = new ElementAdapter(null, inflater, listener.onGetLocation(), this, listener.onLoadingImages(), getActivity());
			showProgress(true);
			getLoaderManager().initLoader(LOADER_ELEMENTS, null, loaderElements).forceLoad();
			// Set after the loader starts so that showMore displays the loading footer and
			// onScroll cannot also start a page-in.
			loading = true;
			showMore();
		}
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		setHasOptionsMenu(true);
		pane = (DrawerLayout) v.findViewById(R.id.drawer);
		if(filter && category != null){
			GuideDataSource db = GuideDataSource.getInstance(getActivity());
			pane.setDrawerListener(this);
			pane.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			View header = inflater.inflate(R.layout.header_item_filter, list, false);
			ExpandableListView listFilter = (ExpandableListView) v.findViewById(R.id.filter);
			listFilter.addHeaderView(header);
			boxOpen = (CheckBox) header.findViewById(R.id.check_opne);
			boxBanks = (CheckBox) header.findViewById(R.id.check_bank);
			boxOpen.setChecked(open);
			boxBanks.setChecked(banks);
			// the banks option is shown only for the banks category
			boxBanks.setVisibility(category.getId() == 51 ? View.VISIBLE : View.GONE);
			if (category != null) {
				// Only a filter adapter kept from an earlier view is reapplied, with filterEnable
				// false so the list keeps its position.
				boolean init = filterAdapter == null;
				if (filterAdapter == null) {
					filterAdapter = new FilterAdapter(db.getFilters(category.getId(), listener.onGetLocale()), inflater);
				}
				listFilter.setAdapter(filterAdapter);
				if(!init)
				onAplayFilter(false);
			} else {
				listFilter.setVisibility(View.GONE);
			}

		}else{
			// Without filtering, or without a category, the drawer stays closed and cannot be
			// swiped open.
			pane.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		return v;
	}

	protected void showProgress(boolean show) {
		if (progress != null) {
			progress.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Resets every filter, then restarts the element query with no arguments, which means no join
	 * and open set to false. filterEnable makes the result scroll to the top.
	 */
	protected void onClearFilter() {
		if (filterAdapter != null) {
			filterAdapter.clear();
			boxOpen.setChecked(false);
			boxBanks.setChecked(false);
		}
		if (pane != null)
			pane.closeDrawer(Gravity.RIGHT);
		showProgress(true);
		filterEnable = true;
		getLoaderManager().restartLoader(LOADER_ELEMENTS, null, loaderElements).forceLoad();
		showMore();
	}

	/**
	 * Doubles single quotes so a value can be placed inside an SQL string literal.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Turns the checked filter values into an INNER JOIN clause for the elements loader. Each
	 * property with at least one checked value adds one OR branch, and only elements matching as
	 * many branches as there are such properties are kept. With two such properties propertyCount is 2
	 * and the clause ends in "p.count =2".
	 */
	protected void onAplayFilter(boolean filterEnable) {
		if (filterAdapter != null) {
			try {
				StringBuilder filterB = null;
				StringBuilder banksB = null;
				int propertyCount = 0;
				Filter[] filters = filterAdapter.getFilter();
				if (filters != null) {
					// Each filter is one property. Its checked values are joined with OR into
					// conditions, and the separator is added only after text is already present.
					for (Filter filter : filters) {
						String conditions = "";
						// For these two property ids, with the banks box checked, each checked
						// value that equals a bank name adds that bank's child names as substring
						// matches. The HashSet drops duplicates across banks.
						if (boxBanks.isChecked() && (filter.propertyId == 116 || filter.propertyId == 183)) {
							GuideDataSource db = GuideDataSource.getInstance(getActivity());
							List<Bank> allBanks = db.getBanks(listener.onGetLocale());
							HashSet<String> banks = new HashSet<String>();
							Log.d("banks", "propertyId = " + filter.propertyId);

							for (Filter.Value value : filter.getValues()) {
								if (value.check)
									for (Bank bank : allBanks) {
										if (bank.getName().equals(value.name)) {
											for (String text : bank.getChilds()) {
												banks.add(text);
											}
										}
									}
							}
							if (banks.size() > 0) {
								for (String bank : banks) {
									if (!TextUtils.isEmpty(bank)) {
										if (conditions.length() > 1)
											conditions += " OR ";
										conditions += " property_value LIKE '%" + escapeSql(bank) + "%'";
									}
								}
							}
						}
						for (Filter.Value value : filter.getValues()) {
							if (value.check && !TextUtils.isEmpty(value.name)) {
								String name = escapeSql(value.name);
								if (conditions.length() > 1)
									conditions += " OR ";
								// ccc is the number of backslashes in property_value, so the value
								// is a backslash-separated list. With ccc 0 the whole value must
								// match. With ccc 1 the name must be the first or last part, so
								// "A\B" matches B through '%\B'. With more than one, the name may
								// also be a middle part.
								conditions += " ((ccc =0 AND property_value LIKE '" + name + "' ) OR (ccc=1 AND (property_value LIKE '%\\" + name + "' OR property_value LIKE '" + name
										+ "\\%')) OR " + "(ccc>1 AND (property_value LIKE '%\\" + name + "\\%' OR property_value LIKE '%\\" + name + "' OR property_value LIKE '"
										+ name + "\\%')))";
							}
						}
						if (conditions.length() > 0) {
							if (filterB == null) {
								String table = null;
								// RU reads the properties table and EN reads properties_en.
								switch (listener.onGetLocale()) {
								case RU:
									table = "properties";
									break;
								case EN:
									table = "properties_en";
									break;
								default:
									break;
								}
								filterB = new StringBuilder(
										"INNER JOIN (select Count(*) as count, element_id, (length(property_value) -  length(replace(property_value, '\\','')))  as ccc from ");
								filterB.append(table);
								filterB.append(" where (");
							} else
								filterB.append(" OR ");
							filterB.append("(property_id =");
							filterB.append(filter.propertyId);
							filterB.append(" AND (");
							filterB.append(conditions);
							filterB.append("))");
							propertyCount++;
						}
					}
				}
				if (filterB != null && propertyCount > 0) {
					// Grouping by element and requiring p.count to equal propertyCount keeps only
					// elements that match every filtered property.
					filterB.append(" ) GROUP BY (element_id)) as p on el.element_id = p.element_id AND p.count =");
					filterB.append(propertyCount);
				}
				this.filterEnable = filterEnable;
				showProgress(true);
				Bundle bundle = new Bundle();
				// These keys are read back in onCreateLoader. restartLoader drops the old loader
				// so the new arguments take effect, and forceLoad starts it.
				bundle.putString("filter", filterB != null ? filterB.toString() : null);
				bundle.putBoolean("open", boxOpen.isChecked());
				bundle.putString("banks", banksB != null ? banksB.toString() : null);
				getLoaderManager().restartLoader(LOADER_ELEMENTS, bundle, loaderElements).forceLoad();
			} catch (Exception e) {
				// On any failure the stack trace is printed, but the drawer still closes and the
				// footer is still refreshed.
				e.printStackTrace();
			}
			if (pane != null) {
				pane.closeDrawer(Gravity.RIGHT);
			}
			showMore();
		}
	}

	protected abstract boolean isFilterEnable();

	protected abstract boolean isFavorite();

	@Override
	public void onFavoriteChange(Element element) {
		GuideDataSource db = GuideDataSource.getInstance(getActivity());
		// The favorite change is stored first, and then the rows are redrawn to show it.
		db.setElementFavorite(element);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSliderOpen() {
		listener.onSetTitle(R.string.page_filter);
	}

	@Override
	public void onSliderClose() {
		listener.onSetTitle(R.string.page_elements_list_filter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(adapter!=null){
			// A page-in needs more rows to be available, more than 5 items, and the last visible
			// row at the end. For example, first 20, visible 8 and total 28 give 28 >= 28.
			// totalItemCount includes the footer row.
			showAll = adapter.showMore() && totalItemCount > 5 && firstVisibleItem + visibleItemCount >= totalItemCount;
			if (showAll && !loading) {
				Log.d("onScroll:", "loadMore= " + showAll + "; loading=" + loading + " f=" + firstVisibleItem + ", vc=" + visibleItemCount + ", tc=" + totalItemCount);
				loading = true;
				getLoaderManager().restartLoader(LOADER_WAIT, null, loaderWait).forceLoad();
				showMore();
			}
		}
	}

	private LoaderManager.LoaderCallbacks<List<Element>> loaderElements = new LoaderManager.LoaderCallbacks<List<Element>>() {

		@Override
		public void onLoaderReset(Loader<List<Element>> loader) {
			showProgress(false);
		}

		@Override
		public void onLoadFinished(Loader<List<Element>> loader, List<Element> elements) {
			showProgress(false);
			// Replaces all rows with the new result, so a filtered load starts paging again from
			// the adapter's new state.
			adapter.setElements(elements);
			showAll = adapter.showMore();
			loading = false;
			showMore();
			if (filterEnable && list!=null) {
				list.postDelayed( new Runnable() {
					@Override
					public void run() {
						if(list!=null)
							list.smoothScrollToPosition(0);
						filterEnable = false;
					}
				}, 200);
			}
		}

		@Override
		public Loader<List<Element>> onCreateLoader(int id, Bundle args) {
			Loader<List<Element>> loader = null;
			if (id == LOADER_ELEMENTS) {
				String filter = args != null ? args.getString("filter") : null;
				String banksFilter = args != null ? args.getString("banks") : null;
				boolean open = (args != null ? args.getBoolean("open") : false);
				// -1 is passed when there is no category. query and isFavorite come from setQuery
				// and the subclass.
				int categoryId = category != null ? category.getId() : -1;
				loader = new ElementsLoaderV2Short(getActivity(), listener.onGetLocale(), query, isFavorite(), categoryId, false, listener.onGetLocation(), filter, banksFilter, open);
			}
			return loader;
		}
	};
	private LoaderManager.LoaderCallbacks<Boolean> loaderWait = new LoaderManager.LoaderCallbacks<Boolean>() {
		@Override
		public void onLoaderReset(Loader<Boolean> loader) {
			// Resetting the flag here lets a later scroll start a page-in again.
			loading = false;
		}

		@Override
		public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
			Log.d("onScroll:", "onLoadFinished " + loader);
			loading = false;
			// Each finished wait passes 10 to adapter.addCount, and its result records whether
			// further rows remain.
			showAll = adapter.addCount(10);
			showMore();
			adapter.notifyDataSetChanged();
		}

		@Override
		public Loader<Boolean> onCreateLoader(int id, Bundle args) {
			Loader<Boolean> loader = null;
			if (id == LOADER_WAIT) {
				loader = new WaitLoader(getActivity());
			}
			Log.d("onScroll:", "onCreateLoader " + loader);
			return loader;
		}
	};
}
