/*
 * Runs the catalog screen and picks its first page from the incoming Intent. A VIEW link opens the
 * element whose id is the last path segment, and a SEARCH query opens a result list. Custom start
 * and reload actions open the category root. Anything else needs a "CategoryId" extra. Input that
 * cannot be used finishes the activity. Page callbacks build the next fragment through getPage,
 * configure it and pass it to switchPage. The search action works only while a page has registered
 * itself through onPageSearchStart. A counter in shared preferences limits how often the Google
 * Play services error dialog appears.
 */
package by.zenberen.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import by.zenberen.app.R;
import by.zenberen.app.activity.base.BaseActivity;
import by.zenberen.app.core.ZenbeRen;
import by.zenberen.app.core.Log;
import by.zenberen.app.core.Utils;
import by.zenberen.app.core.enums.RequestType;
import by.zenberen.app.core.server.Server;
import by.zenberen.app.data.db.GuideDataSource;
import by.zenberen.app.data.models.Category;
import by.zenberen.app.data.models.Element;
import by.zenberen.app.data.models.ReviewModel;
import by.zenberen.app.page.PageCategory;
import by.zenberen.app.page.PageElement;
import by.zenberen.app.page.PageElementList;
import by.zenberen.app.page.PageElementListFilter;
import by.zenberen.app.page.PageMap;
import by.zenberen.app.page.PageReviewPost;
import by.zenberen.app.page.PageSubCategory;
import by.zenberen.app.page.core.callback.PageCategoryCallBack;
import by.zenberen.app.page.core.callback.PageElementCallBack;
import by.zenberen.app.page.core.callback.PageSearchCallBack;
import by.zenberen.app.page.core.callback.SearchPageInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.List;

public class MainActivity extends BaseActivity implements PageCategoryCallBack, PageSearchCallBack, PageElementCallBack {

	private static final String		LOG						= "MainActivity";
	/**
	 * searchEnable and pageSearch are set together in onPageSearchStart and cleared together in
	 * onPageSearchStop.
	 */
	private boolean					searchEnable;
	private SearchPageInterface		pageSearch;
	private static final int		PLAY_SERVICES_RESOLUTION_REQUEST	= 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// false marks this as the first delivery of the Intent. The flag is passed on as the
		// second switchPage argument.
		handleIntent(getIntent(), false);
	}

	@Override
	public synchronized void onConnectionFailed(ConnectionResult connectionResult) {
		super.onConnectionFailed(connectionResult);
		try {
			SharedPreferences preferences = Utils.getSharedPreferences(this, "main");
			int value = preferences.getInt("count_error_show", 0);

			// show the error dialog only on every tenth failure
			if (value % 10 == 0) {
				GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			// The counter grows even when no dialog is shown. Failure counts 0 and 10 show the
			// dialog, and counts 1 to 9 stay silent.
			preferences.edit().putInt("count_error_show", value + 1).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(LOG, "onNewIntent");
		handleIntent(intent, true);
	}

	private void handleIntent(Intent intent, boolean onNewIntent) {
		SharedPreferences sp = getSharedPreferences("map", Context.MODE_PRIVATE);
		// Removes the "lang", "long" and "zoom" entries of the "map" preferences every time an
		// Intent is handled.
		sp.edit().remove("lang").remove("long").remove("zoom").apply();

		Log.e(LOG, "action = " + intent.getAction());

		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			Log.e(LOG, "uri = " + uri + "; path " + uri.getPath());

			int id = -1;

			try {
				// A link ending in "123" opens element 123. A non-numeric or missing last segment
				// makes parseInt throw and gives -1. That case, like any negative number, finishes
				// the activity.
				id = Integer.parseInt(uri.getLastPathSegment());
			} catch (Exception ex) {
				id = -1;
			}
			if (id < 0) {
				MainActivity.this.finish();
				return;
			} else {
				PageElement f = (PageElement) getPage(R.string.page_element);
				f.setElementId(id);
				switchPage(f, onNewIntent, true);
				return;
			}
		} else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// Reads the query under "query", the same key as SearchManager.QUERY.
			String query = intent.getStringExtra("query");

			PageElementList f = (PageElementList) getPage(R.string.page_elements_list);
			f.setQuery(query);
			switchPage(f, onNewIntent, true);
		} else if ("by.zenberen.app.activity.start".equals(intent.getAction())) {
			switchPage(getPage(R.string.page_category), onNewIntent, true);
		} else if ("by.zenberen.app.activity.reload".equals(intent.getAction())) {
			// A reload sent to a running instance finishes it and starts a new instance with the
			// start action, so onCreate runs again. On first launch the category root is simply
			// shown.
			if (onNewIntent) {
				Intent i = new Intent(MainActivity.this, MainActivity.class);
				i.setAction("by.zenberen.app.activity.start");
				finish();
				startActivity(i);
			} else {
				switchPage(getPage(R.string.page_category), onNewIntent, true);
			}

		} else {
			// Other Intents need a non-negative "CategoryId". That category is loaded from
			// GuideDataSource in the current locale, and its element list is shown.
			int id = intent.getIntExtra("CategoryId", -1);
			Log.e(LOG, "id = " + id);
			if (id < 0) {
				MainActivity.this.finish();
				return;
			} else {
				PageElementList f = (PageElementList) getPage(R.string.page_elements_list);
				GuideDataSource db = GuideDataSource.getInstance(getApplicationContext());
				f.setCategoryId(db.getCategory(getLocale(), id));
				switchPage(f, onNewIntent, true);
				return;
			}
		}

	}

	@Override
	public boolean onSearchRequested() {
		// The registered page is notified before the system search is started. The return value
		// reports only the searchEnable flag.
		if (searchEnable && pageSearch != null) {
			pageSearch.onSearchRequested();
			super.onSearchRequested();
		}
		return searchEnable;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.city_guide, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_search:
			onSearchRequested();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected Fragment getPage(int id) {
		Fragment f = null;
		switch (id) {
		case R.string.page_element:
			f = new PageElement();
			break;
		case R.string.page_elements_list:
			f = new PageElementList();
			break;
		case R.string.page_elements_list_filter:
			f = new PageElementListFilter();
			break;
		case R.string.page_category:
			f = new PageCategory();
			break;
		case R.string.page_post_review:
			f = new PageReviewPost();
			break;
		case R.string.page_category_sub:
			f = new PageSubCategory();
			break;
		case R.string.page_map:
			f = new PageMap();
			break;
		default:
			f = new PageCategory();
			break;
		}
		return f;
	}

	@Override
	public void onPageSearchStart(SearchPageInterface search) {
		searchEnable = true;
		pageSearch = search;
	}

	@Override
	public void onPageSearchStop(SearchPageInterface search) {
		searchEnable = false;
		pageSearch = null;
	}

	@Override
	public void onCategorySelected(Category category) {
		if (category != null) {
			if (category.getCategories() != null && category.getCategories().size() > 0) {
				PageSubCategory f = (PageSubCategory) getPage(R.string.page_category_sub);
				f.setCategory(category);
				switchPage(f, true, true);
			} else {
				// A leaf category opens page_elements_list_filter here, because page_elements_list
				// maps to the plain PageElementList on this screen.
				PageElementListFilter f = (PageElementListFilter) getPage(R.string.page_elements_list_filter);
				f.setCategoryId(category);
				switchPage(f, true, true);
			}
		}

	}

	/**
	 * The analytics action is "show-" plus the element id, without the favorites prefix.
	 */
	@Override
	public void onElementsSelect(Element element) {
		// Build and send an Event.
		ZenbeRen.getTracker(this).send(new HitBuilders.EventBuilder()
				.setCategory("onElementSelect")
				.setAction("show-" + element.getId())
				.setLabel(element.getName())
				.build());

		PageElement f = (PageElement) getPage(R.string.page_element);
		f.setElementId(element.getId());
		switchPage(f, true, true);
	}

	@Override
	public void onPostReview(ReviewModel model) {
		Log.i(LOG, "review post = " + model.getName());
		Intent i = new Intent(getApplicationContext(), Server.class);
		i.putExtra("model", model.generateBundle());
		i.putExtra("key", RequestType.REQUEST_POST_REVIEW.getId());
		startService(i);
	}

	@Override
	public void onWriteReview(Element element) {
		// The review form opens only with a network connection. Without one a warning dialog is
		// shown and the page stays the same.
		if (Utils.isNetworkConnected(this)) {
			PageReviewPost f = (PageReviewPost) getPage(R.string.page_post_review);
			f.setElement(element);
			switchPage(f, true, true);
		} else {
			new MaterialDialog.Builder(this).title(R.string.dialog_title_warning).content(R.string.dialog_review_no_internet).positiveText(R.string.dialog_ok).show();
		}

	}

	@Override
	public void onShowMap(int categoryId) {
		if (isMapExistDialog()) {
			PageMap f = (PageMap) getPage(R.string.page_map);
			f.setCategoryId(categoryId);
			switchPage(f, true, true);
		}
	}

	@Override
	protected boolean isNeedLocation() {
		return true;
	}

	@Override
	protected int setCurrentScreen() {
		return R.id.main_catalog;
	}

	@Override
	public void onShowMap(Element element, int categoryId) {
		if (isMapExistDialog()) {
			PageMap f = (PageMap) getPage(R.string.page_map);
			f.setElement(element);
			// A categoryId of 0 or less is not passed to the map page.
			if (categoryId > 0) {
				f.setCategoryId(categoryId);
			}
			switchPage(f, true, true);
		}
	}

	@Override
	public void onNeedLogin() {
		Intent intent = new Intent(getApplicationContext(), AuthActivity.class);
		intent.putExtra("key", 1);
		intent.putExtra("logout", true);
		startActivity(intent);
	}

	@Override
	protected void onSetMainPage(boolean start) {

		// With start true nothing is switched here, because handleIntent, called from onCreate,
		// picks the first page. With start false the category root is shown.
		if (!start) {
			switchPage(getPage(R.string.page_category), false, true);
		}
	}

	@Override
	public void onShowMap(List<Element> element, int categoryId) {
		if (isMapExistDialog()) {
			PageMap f = (PageMap) getPage(R.string.page_map);
			f.setElement(element);
			if (categoryId > 0) {
				f.setCategoryId(categoryId);
			}
			switchPage(f, true, true);
		}
	}

}
