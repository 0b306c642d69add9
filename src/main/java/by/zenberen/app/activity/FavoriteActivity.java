/*
 * Runs the favorites screen. It switches between two tabs, favorite elements and favorite
 * categories, and opens the pages reached from them: element detail, filtered element list,
 * subcategory, review form and map. getPage builds a fresh fragment for a page id. Each callback
 * configures that fragment with setters and hands it to the base class's switchPage. Building
 * either favorites page also sets which of the two tab buttons is enabled, so onSetContentView
 * must look those buttons up before any getPage call for those ids. Location updates are passed on
 * to the favorite element list only while it is the fragment on screen.
 */
package by.zenberen.app.activity;

import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import by.zenberen.app.R;
import by.zenberen.app.activity.base.BaseActivity;
import by.zenberen.app.core.ZenbeRen;
import by.zenberen.app.core.Log;
import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.core.enums.RequestType;
import by.zenberen.app.core.server.Server;
import by.zenberen.app.data.models.Category;
import by.zenberen.app.data.models.Element;
import by.zenberen.app.data.models.ReviewModel;
import by.zenberen.app.page.PageElement;
import by.zenberen.app.page.PageElementListFilter;
import by.zenberen.app.page.PageFavoriteCategory;
import by.zenberen.app.page.PageFavoriteElementList;
import by.zenberen.app.page.PageMap;
import by.zenberen.app.page.PageReviewPost;
import by.zenberen.app.page.PageSubCategory;
import by.zenberen.app.page.core.callback.PageCategoryCallBack;
import by.zenberen.app.page.core.callback.PageElementCallBack;

import com.google.android.gms.analytics.HitBuilders;

import java.util.List;

public class FavoriteActivity extends BaseActivity implements PageElementCallBack, PageCategoryCallBack, View.OnClickListener {

	/**
	 * The two tab buttons. getPage disables the one whose page is being built and enables the
	 * other, so the tab for the page on screen cannot be pressed again.
	 */
	private View		buttonCategory;
	private View		buttonElement;

	@Override
	public void onSetLocation(Location location) {
		super.onSetLocation(location);
		// Only the fragment currently in the content container is considered. It is checked by
		// type because the container can hold any page that getPage builds.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_view);
		if (f != null && f instanceof PageFavoriteElementList) {
			((PageFavoriteElementList) f).onUpdate(location);
		}
	}

	@Override
	protected int setCurrentScreen() {
		return R.id.main_favorite;
	}

	@Override
	protected boolean isNeedLocation() {
		return true;
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_city_guide_favorite);

		findViewById(R.id.main_catalog).setOnClickListener(mainListener);
		findViewById(R.id.main_favorite).setOnClickListener(mainListener);
		findViewById(R.id.main_settings).setOnClickListener(mainListener);

		buttonCategory = findViewById(R.id.favorite_catalog);
		buttonCategory.setOnClickListener(this);
		buttonElement = findViewById(R.id.favorite_elements);
		buttonElement.setOnClickListener(this);

		// Highlights the bottom-bar button whose id setCurrentScreen returns. An id of 0 or less
		// skips this, and a view that is not a Button is left unstyled.
		int id = setCurrentScreen();
		if (id > 0) {
			View v = findViewById(id);
			if (v != null && v instanceof Button) {
				Button button = (Button) v;
				button.setBackgroundColor(getResources().getColor(R.color.button_down_select));
				button.setTextColor(getResources().getColor(R.color.color_btn_text_select));
			}
		}

		// Shows the favorite element list first, which also puts the tab buttons in their starting
		// state. This call needs the button fields assigned above.
		onSetMainPage(true);
	}

	@Override
	protected Fragment getPage(int id) {
		Fragment f = null;
		// Every call creates a new fragment, so callers must set its data before switching to it.
		// An unknown id falls back to the favorite category page without changing the tab buttons.
		switch (id) {
		case R.string.page_element:
			f = new PageElement();
			break;
		case R.string.page_elements_list:
			f = new PageElementListFilter();
			break;
		case R.string.page_fav_elements_list:
			f = new PageFavoriteElementList();
			// The element tab is about to be shown, so only the category tab stays pressable.
			buttonCategory.setEnabled(true);
			buttonElement.setEnabled(false);
			break;
		case R.string.page_fav_category:
			f = new PageFavoriteCategory();
			buttonCategory.setEnabled(false);
			buttonElement.setEnabled(true);
			break;
		case R.string.page_category_sub:
			f = new PageSubCategory();
			break;
		case R.string.page_post_review:
			f = new PageReviewPost();
			break;
		case R.string.page_map:
			f = new PageMap();
			break;
		default:
			f = new PageFavoriteCategory();
			break;
		}
		return f;
	}

	@Override
	public Location onGetLocation() {

		return getLocation();

	}

	@Override
	public Locale onGetLocale() {
		return getLocale();
	}

	@Override
	public void onCategorySelected(Category category) {
		if (category != null) {
			// A category with at least one child category opens the subcategory page. One whose
			// child list is null or empty opens the filtered element list for that category.
			if (category.getCategories() != null && category.getCategories().size() > 0) {
				PageSubCategory f = (PageSubCategory) getPage(R.string.page_category_sub);
				f.setCategory(category);
				switchPage(f, true, true);
			} else {
				PageElementListFilter f = (PageElementListFilter) getPage(R.string.page_elements_list);
				f.setCategoryId(category);
				switchPage(f, true, true);
			}
		}

	}

	/**
	 * Sends an analytics event before opening the detail page. The action carries a "fav show-"
	 * prefix, so element 42 is logged as "fav show-42", while the catalog screen logs "show-42".
	 */
	@Override
	public void onElementsSelect(Element element) {
		// Build and send an Event.
		ZenbeRen.getTracker(this).send(new HitBuilders.EventBuilder()
				.setCategory("onElementSelect")
				.setAction("fav show-" + element.getId())
				.setLabel(element.getName())
				.build());

		PageElement f = (PageElement) getPage(R.string.page_element);
		f.setElementId(element.getId());
		switchPage(f, true, true);

	}

	@Override
	public void onPostReview(ReviewModel model) {
		// Posting is done by the Server service. The review travels as a Bundle under "model", and
		// the request type id goes under "key".
		Intent i = new Intent(getApplicationContext(), Server.class);
		i.putExtra("model", model.generateBundle());
		i.putExtra("key", RequestType.REQUEST_POST_REVIEW.getId());
		startService(i);
	}

	@Override
	public void onWriteReview(Element element) {
		PageReviewPost f = (PageReviewPost) getPage(R.string.page_post_review);
		f.setElement(element);
		switchPage(f, true, true);
	}

	@Override
	public void onShowMap(int categoryId) {
		// The map page opens only when isMapExistDialog returns true. Otherwise this call changes
		// nothing.
		if (isMapExistDialog()) {
			PageMap f = (PageMap) getPage(R.string.page_map);
			f.setCategoryId(categoryId);
			switchPage(f, true, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favorite_elements:
			// Tab switches pass false as the second switchPage argument, while pages opened from
			// callbacks pass true.
			switchPage(getPage(R.string.page_fav_elements_list), false, true);
			break;
		case R.id.favorite_catalog:
			switchPage(getPage(R.string.page_fav_category), false, true);
			break;
		default:
			break;
		}

	}

	@Override
	public void onShowMap(Element element, int categoryId) {
		if (isMapExistDialog()) {
			PageMap f = (PageMap) getPage(R.string.page_map);
			f.setElement(element);
			// A categoryId of 0 or less leaves the map's category unset, so only the element is
			// handed over.
			if (categoryId > 0) {
				f.setCategoryId(categoryId);
			}
			switchPage(f, true, true);
		}
	}

	@Override
	public void onNeedLogin() {
		// Opens the authentication screen with "key" 1 and "logout" true, the same extras
		// MainActivity sends.
		Intent intent = new Intent(getApplicationContext(), AuthActivity.class);
		intent.putExtra("key", 1);
		intent.putExtra("logout", true);
		startActivity(intent);
	}

	@Override
	protected void onSetMainPage(boolean start) {
		Log.e("onSetMainPage", "onSetMainPage = " + start);
		// The start flag only goes to the log. Every call returns to the favorite element list and
		// resets the tab buttons.
		switchPage(getPage(R.string.page_fav_elements_list), false, true);

	}

	@Override
	public void onShowMap(List<Element> element, int categoryId) {
		if (isMapExistDialog()) {
			PageMap f = (PageMap) getPage(R.string.page_map);
			// Works like the single-element overload but hands the map a whole list of elements.
			f.setElement(element);
			if (categoryId > 0) {
				f.setCategoryId(categoryId);
			}
			switchPage(f, true, true);
		}
	}
}
