package by.zenberen.app;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import by.zenberen.app.activity.FavoriteActivity;
import by.zenberen.app.activity.MainActivity;
import by.zenberen.app.core.SuggestionContentProvider;
import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.data.db.GuideDataSource;
import by.zenberen.app.data.models.Category;
import by.zenberen.app.data.models.Element;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6 browsing the catalog, J7 favourites and J8 search, each from the first start, through
 * MainActivity as AuthActivity opens it when sign-in is skipped. The screen is tall enough for
 * every row of a list to be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp", shadows = CatalogTest.SystemSearch.class)
public class CatalogTest {

	private TimeZone zone;

	@Before
	public void keepZone() {
		zone = TimeZone.getDefault();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void browseCatalog() {
		nightTime();
		Activity main = Runs.catalog(R.id.button_ru);
		assertShows(main, "Питание", "Достопримечательности", "Финансы", "Гостиницы");

		// A leaf category, before any location: sort, then id (Зерно shares sort 10 with Васильки).
		Screen.click(main, "Питание");
		assertEquals(asList("Кафе «Васильки»", "Кофейня «Зерно»", "Ресторан «Камяница»", "Пиццерия «Пицца Темпо»"), names(main));
		filter(main, "Кухня", "белорусская");
		assertEquals(asList("Кафе «Васильки»", "Ресторан «Камяница»"), names(main));
		filter(main, "белорусская", "Открыто сейчас");
		assertEquals(asList("Пиццерия «Пицца Темпо»"), names(main));

		// A category with children, once a location is known: nearest first, with distances.
		back(main);
		locate(53.9023, 27.5619);
		Screen.click(main, "Финансы");
		assertShows(main, "Банки", "Обмен валют");
		Screen.click(main, "Банки");
		assertEquals(asList("Приорбанк, ЦБУ 1", "Беларусбанк, отделение 500", "Белагропромбанк, банкомат"), names(main));
		assertShows(main, "598 м");
		filter(main, "Банк", "Беларусбанк");
		assertEquals(asList("Беларусбанк, отделение 500"), names(main));
		filter(main, "С банками-партнёрами");
		assertEquals(asList("Беларусбанк, отделение 500", "Белагропромбанк, банкомат"), names(main));

		back(main);
		back(main);
		Screen.click(main, "Питание");
		names(main);
		Screen.click(main, "Кафе «Васильки»");
		assertShows(main, "+375 17 200-00-01", "+375 29 600-00-01", "vasilki.example", "Пн 08:00-23:00", "ул. Немига, 3",
				"Кухня: белорусская; европейская", "Средний чек: 15 BYN", "Ольга", "Показать ещё отзывы");
		assertEquals(4.5f, ((RatingBar) main.findViewById(R.id.rating_element)).getRating(), 0f);
		Screen.click(main, "+375 17 200-00-01");
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+375 17 200-00-01", dial.getDataString());
		Screen.click(main, "Маршрут");
		Intent route = shadowOf(main).getNextStartedActivity();
		assertTrue(route.getDataString(), Intent.ACTION_VIEW.equals(route.getAction()) && route.getDataString().contains("daddr=53.9043,27.5535"));
		Screen.click(main, "Показать ещё отзывы");
		Screen.waitFor("more reviews", () -> Screen.describe(main).contains("Анна"));
		assertFalse(Screen.describe(main).contains("Показать ещё отзывы"));
	}

	@Test
	public void favourites() {
		Activity main = Runs.catalog(R.id.button_eng);
		Screen.click(main, "Food");
		names(main);
		Screen.click(main, "Pizza Tempo");
		heart(main, "Pizza Tempo", R.id.favorite);
		back(main);
		back(main);
		Screen.click(main, "Money");
		heart(main, "Banks", R.id.btn_favorite);

		Screen.click(main, "Favourites");
		Activity favourites = Screen.next(main);
		assertTrue(favourites instanceof FavoriteActivity);
		assertEquals(asList("Pizza Tempo"), names(favourites));
		Screen.click(favourites, "Categories");
		assertShows(favourites, "Banks");

		heart(favourites, "Banks", R.id.btn_favorite);
		Screen.click(favourites, "Places");
		names(favourites);
		heart(favourites, "Pizza Tempo", R.id.favorite);
		Screen.click(favourites, "Categories");
		assertFalse(Screen.describe(favourites).contains("Banks"));
		Screen.click(favourites, "Places");
		assertEquals(asList(), names(favourites));
	}

	@Test
	public void search() {
		Activity main = Runs.catalog(R.id.button_eng);
		main.findViewById(R.id.search_button).performClick();
		Screen.idle();
		View view = main.findViewById(R.id.search_button);
		while (!(view instanceof SearchView)) {
			view = (View) view.getParent();
		}
		((SearchView) view).setQuery("hotel", true);
		Screen.idle();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, search.getAction());
		newIntent(main, search);
		assertEquals(asList("Hotel Minsk", "Hotel Planeta"), names(main));

		// The search UI asks the suggestions provider and sends the picked one's VIEW intent.
		SearchManager manager = (SearchManager) main.getSystemService(Context.SEARCH_SERVICE);
		SearchableInfo searchable = manager.getSearchableInfo(main.getComponentName());
		Cursor cursor = manager.getSuggestions(searchable, "bel");
		List<String> suggested = new ArrayList<>();
		String id = null;
		while (cursor.moveToNext()) {
			suggested.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
			if (suggested.get(suggested.size() - 1).equals("Belagroprombank ATM")) {
				id = cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
			}
		}
		cursor.close();
		suggested.sort(null);
		assertEquals(asList("Belagroprombank ATM", "Belarusbank, branch 500", "National Library of Belarus"), suggested);
		Intent picked = new Intent(searchable.getSuggestIntentAction());
		picked.setData(Uri.parse(searchable.getSuggestIntentData() + "/" + Uri.encode(id)));
		picked.setComponent(searchable.getSearchActivity());
		picked.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		picked.putExtra(SearchManager.USER_QUERY, "bel");
		newIntent(main, picked);
		assertShows(main, "Belagroprombank ATM", "6 Shevchenko Blvd.");

		// Twelve places: ten are listed, and scrolled to the end the list pages in the rest. Left
		// for Settings while it does so, it pages them in once back.
		search.putExtra(SearchManager.QUERY, "e");
		newIntent(main, search);
		names(main);
		ListView list = main.findViewById(R.id.list);
		list.scrollListBy(list.getHeight());
		Screen.idle();
		Screen.click(main, "Settings");
		Screen.next(main).onBackPressed();
		Screen.idle();
		// The twelve places and the list's footer.
		Screen.waitFor("the places after the first ten", () -> list.getCount() == 13);
	}

	/**
	 * Beside the screens: a place by its suggestion URI and suggestions with the term in the path
	 * (no selection), the top-level categories with their children, and lists by sort then id.
	 */
	@Test
	public void lookupsCategoriesAndLists() {
		Activity main = Runs.catalog(R.id.button_eng);
		Cursor place = main.getContentResolver().query(Uri.withAppendedPath(SuggestionContentProvider.CONTENT_URI, "513"), null, null, null, null);
		assertTrue(place.moveToFirst());
		assertEquals("Belagroprombank ATM", place.getString(place.getColumnIndexOrThrow("element_name")));
		place.close();
		Cursor cursor = main.getContentResolver().query(Uri.parse("content://" + SuggestionContentProvider.AUTHORITY + "/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY + "/bel"), null, null, null, null);
		List<String> suggested = new ArrayList<>();
		while (cursor.moveToNext()) {
			suggested.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		}
		cursor.close();
		suggested.sort(null);
		assertEquals(asList("Belagroprombank ATM", "Belarusbank, branch 500", "National Library of Belarus"), suggested);

		GuideDataSource db = GuideDataSource.getInstance(main);
		List<String> children = new ArrayList<>();
		for (Category category : db.obtainCategories(Locale.EN)) {
			if (category.getName().equals("Money")) {
				category.getCategories().forEach(child -> children.add(child.getName()));
			}
		}
		children.sort(null);
		assertEquals(asList("Banks", "Currency exchange"), children);
		List<String> food = asList("Vasilki Cafe", "Zerno Coffee House", "Kamyanitsa Restaurant", "Pizza Tempo");
		assertEquals(food, db.getElements(28, null, Locale.EN, false).stream().map(Element::getName).collect(Collectors.toList()));
		assertEquals(food, db.getElementsShort(28, null, Locale.EN, false).stream().map(Element::getName).collect(Collectors.toList()));
	}

	/**
	 * The system's search service, which Robolectric leaves without any searchable configuration:
	 * it reads the activity's "android.app.searchable" meta-data as the platform does.
	 */
	@Implements(SearchManager.class)
	public static class SystemSearch {

		@Implementation
		protected SearchableInfo getSearchableInfo(ComponentName component) {
			try {
				Context context = RuntimeEnvironment.getApplication();
				int xml = context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA)
						.metaData.getInt("android.app.searchable");
				Method read = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", Context.class, XmlPullParser.class, ComponentName.class);
				read.setAccessible(true);
				return (SearchableInfo) read.invoke(null, context, context.getResources().getXml(xml), component);
			} catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Sets the device's time zone so that it is now 3 o'clock there: only round-the-clock places are open. */
	private static void nightTime() {
		int offset = Math.floorMod(3 - (int) (System.currentTimeMillis() / 3600000 % 24), 24);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
	}

	/** A GPS fix at this place, as the device's location service reports it. */
	private static void locate(double latitude, double longitude) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		Screen.idle();
	}

	/** Delivers an intent to the running single-top activity as Android does: paused, onNewIntent, resumed. */
	private static void newIntent(Activity activity, Intent intent) {
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnNewIntent(activity, intent);
		instrumentation.callActivityOnResume(activity);
		Screen.idle();
	}

	private static void back(Activity activity) {
		activity.onBackPressed();
		frames(activity);
	}

	/** Taps the heart next to the shown text. */
	private static void heart(Activity activity, String text, int heart) {
		View view = Screen.find(activity.getWindow().getDecorView(), text);
		assertNotNull("no \"" + text + "\" on\n" + Screen.describe(activity), view);
		while (view.findViewById(heart) == null) {
			view = (View) view.getParent();
		}
		view.findViewById(heart).performClick();
		Screen.idle();
	}

	/** Opens the filter drawer from the menu, taps the groups and values given, and applies. */
	private static void filter(Activity activity, String... taps) {
		shadowOf(activity).clickMenuItem(R.id.action_filter);
		frames(activity);
		for (String text : taps) {
			Screen.click(activity, text);
		}
		shadowOf(activity).clickMenuItem(R.id.action_aplay);
		frames(activity);
	}

	/** The names of the shown list of places, top to bottom, once it has loaded. */
	private static List<String> names(Activity activity) {
		ListView list = activity.findViewById(R.id.list);
		// The page's progress lies beside the list (the list's footer has one of the same id).
		View busy = ((ViewGroup) list.getParent()).getChildAt(1);
		Screen.waitFor("the list", () -> busy.getVisibility() != View.VISIBLE);
		Screen.idle();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (list.getItemAtPosition(list.getPositionForView(row)) instanceof Element) {
				names.add(((TextView) row.findViewById(R.id.title)).getText().toString());
			}
		}
		return names;
	}

	private static void assertShows(Activity activity, String... texts) {
		String screen = Screen.describe(activity);
		for (String text : texts) {
			assertTrue(text + " not on\n" + screen, screen.contains(text));
		}
	}

	/** Draws the screen for a second of frames, as the device does, so that drawers slide. */
	private static void frames(Activity activity) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			activity.getWindow().getDecorView().draw(canvas);
		}
	}
}
