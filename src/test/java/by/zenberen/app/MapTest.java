/*
 * Drives the map page of the catalog under Robolectric and reads the map's state straight from its
 * MapView. Each check fetches an overlay by its fixed index, casts it to ArrayItemizedOverlay and
 * compares the names or titles of its items. Taps are sent as raw touch events at the pixel
 * position that the map's projection gives for an item's geographic point. The address dialog is
 * driven through the popup windows of its spinners and its auto-complete field, and it must first
 * be marked shown and focused, or no street suggestions appear.
 */
package by.zenberen.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import by.zenberen.app.activity.SplashActivity;
import by.zenberen.app.activity.base.BaseActivity;
import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.data.db.GuideDataSource;
import by.zenberen.app.data.models.BaseElement;
import by.zenberen.app.data.models.Element;
import by.zenberen.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.overlay.ArrayItemizedOverlay;
import org.mapsforge.android.maps.overlay.OverlayItem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 map, J12 address search, J14 location: the map page as the catalog reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	// PageMap's overlays, bottom to top.
	private static final int STOPS = 0;
	private static final int PLACES = 1;
	private static final int POSITION = 2;
	/**
	 * These four values index map.getOverlays(). Every lookup depends on PageMap adding its
	 * overlays in this order, so a change to that order breaks titles and item.
	 */
	private static final int LABELS = 3;

	@Test
	public void mapMarksCategoryStopsAndElementAndOpensTappedPlace() {
		Activity main = Runs.catalog(R.id.button_eng);
		Screen.click(main, "Money");
		Screen.click(main, "Map");
		MapView map = mapOf(main);
		assertTrue(map.getMapFile().isFile());
		// The overlays fill after the page opens, so the test waits for them: Money has 4 places,
		// with 6 stops near them.
		Screen.waitFor("the places and stops", () -> titles(map, PLACES).size() == 4 && titles(map, STOPS).size() == 6);
		// The titles are sorted before the check because the order of the overlay items is not
		// asserted.
		assertEquals(Arrays.asList("Belagroprombank ATM", "Belarusbank, branch 500", "Currency exchange office 12", "Priorbank, service centre 1"), sorted(titles(map, PLACES)));
		assertTrue(titles(map, STOPS).contains("Svobody Square"));

		// Stops show from zoom 15: at 14 a tap on one takes nothing; a double tap zooms in.
		tap(map, item(map, STOPS, "Svobody Square"));
		assertEquals(0, titles(map, LABELS).size());
		// These are two taps on one point, the second 100 ms later, which the map takes as a
		// double tap. Zoom goes from 14 to 15, where stops can be selected.
		tapAt(map, 300, 340, 0);
		tapAt(map, 300, 340, 100);
		assertEquals(15, map.getZoom());
		tap(map, item(map, STOPS, "Svobody Square"));
		assertEquals(Arrays.asList("Svobody Square"), titles(map, LABELS));

		tap(map, item(map, PLACES, "Priorbank, service centre 1"));
		assertEquals(Arrays.asList("Priorbank, service centre 1"), titles(map, LABELS));
		// Tapping the caption in LABELS, not the marker, is what opens the place page.
		tap(map, item(map, LABELS, "Priorbank, service centre 1"));
		String place = Screen.describe(main);
		assertTrue(place, place.startsWith("== MainActivity: Place\n") && place.contains("36 Internatsionalnaya St."));

		Screen.click(main, "Map");
		MapView elementMap = mapOf(main);
		// From a place page the map shows the element and its category: 3 items, with the element
		// first.
		Screen.waitFor("the element and its category", () -> titles(elementMap, PLACES).size() == 3);
		assertEquals("Priorbank, service centre 1", titles(elementMap, PLACES).get(0));
		// The map is centred on the element's own coordinates, as on the Internatsionalnaya
		// address below.
		assertEquals("53.9019,27.5528", elementMap.getCenter().toString());
		assertEquals(15, elementMap.getZoom());
	}

	@Test
	public void locationGivesDistancesAndPlacesNearMe() {
		Activity auth = Runs.firstRun(R.id.button_eng);
		LocationManager lm = (LocationManager) auth.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(53.9050);
		here.setLongitude(27.5540);
		here.setTime(System.currentTimeMillis());
		// The fix is set before sign-in is skipped, so the main screen already has a location when
		// the map asks for one.
		shadowOf(lm).simulateLocation(here);
		Activity main = Runs.skipSignIn(auth);

		Screen.click(main, "Map");
		MapView map = mapOf(main);
		Screen.click(main, "Where am I");
		Screen.waitFor("the places near", () -> titles(map, PLACES).size() > 0);
		assertEquals(Arrays.asList("Currency exchange office 12", "Priorbank, service centre 1", "Trinity Suburb", "Vasilki Cafe", "Zerno Coffee House"), sorted(titles(map, PLACES)));
		assertEquals("53.905,27.554", map.getCenter().toString());
		// POSITION holds exactly one item, the marker for the simulated location.
		assertEquals(1, titles(map, POSITION).size());

		main.onBackPressed();
		Screen.idle();
		Screen.click(main, "Money");
		Screen.click(main, "Banks");
		Screen.waitFor("the banks", () -> Screen.describe(main).contains("Priorbank"));
		String list = Screen.describe(main);
		// The list entry shows a distance, 354 m, which comes from the simulated fix at 53.9050,
		// 27.5540.
		assertTrue(list, list.contains("Priorbank, service centre 1\nBanks\n36 Internatsionalnaya St.\n(progress 8/10)\n354 m\n"));
		Screen.click(main, "Priorbank, service centre 1");
		String place = Screen.describe(main);
		assertTrue(place, place.contains("Priorbank, service centre 1\n(progress 8/10)\n354 m\n"));
	}

	@Test
	public void addressSearchCentresOnTheAddressAndShowsPlacesNear() {
		// A street whose one house has two korpus entries.
		StubServer server = StubServer.start();
		// These two rows share the street and house 1, with korpus "1" and "2". They are added
		// before the catalog run so that the address data it downloads contains them.
		server.addAddress(1101, "Кальварийская", "Kalvariyskaya", 1, "1", 1, 53.9080, 27.5300);
		server.addAddress(1102, "Кальварийская", "Kalvariyskaya", 1, "2", 1, 53.9082, 27.5298);
		Activity main = Runs.catalog(R.id.button_eng);
		Screen.click(main, "Map");
		MapView map = mapOf(main);
		Dialog d = addressDialog(main);
		AutoCompleteTextView street = d.findViewById(R.id.address_text);
		// "nem" matches only one street, so the popup has a single entry.
		street.setText("nem");
		Screen.waitFor("the streets", street::isPopupShowing);
		ListView streets = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		assertEquals(1, streets.getCount());
		assertNotNull(Screen.find(streets, "Nemiga"));
		pickFromPopup("Nemiga");
		pick(d.findViewById(R.id.spinner_home), "5");
		pick(d.findViewById(R.id.spinner_korpus), "1");
		Screen.answer(true);

		// The centre is the point of Nemiga 5, korpus 1.
		assertEquals("53.9033,27.5553", map.getCenter().toString());
		Screen.waitFor("the places near", () -> titles(map, PLACES).size() > 0);
		assertEquals(Arrays.asList("Currency exchange office 12", "Kamyanitsa Restaurant", "Pizza Tempo", "Priorbank, service centre 1", "Vasilki Cafe", "Zerno Coffee House"), sorted(titles(map, PLACES)));

		// A house picked, then another street type: no address is chosen, the map stays.
		d = addressDialog(main);
		street(d, "nem", "Nemiga");
		pick(d.findViewById(R.id.spinner_home), "3");
		// Changing the street type after a house was picked leaves no address chosen. Accepting
		// then keeps the previous centre.
		pick(d.findViewById(R.id.spinner_type), "Square");
		Screen.answer(true);
		assertEquals("53.9033,27.5553", map.getCenter().toString());

		// A house picked, then another street whose first house stands where it stood: that house.
		d = addressDialog(main);
		street(d, "nem", "Nemiga");
		pick(d.findViewById(R.id.spinner_home), "3");
		street(d, "int", "Internatsionalnaya");
		Screen.answer(true);
		// This is the point of Internatsionalnaya's first house, the same point as Priorbank's.
		assertEquals("53.9019,27.5528", map.getCenter().toString());

		// A later korpus picked, then a house with two korpus entries: its first korpus, shown and returned.
		d = addressDialog(main);
		street(d, "nem", "Nemiga");
		pick(d.findViewById(R.id.spinner_home), "5");
		pick(d.findViewById(R.id.spinner_korpus), "1");
		street(d, "kal", "Kalvariyskaya");
		// The korpus spinner falls back to the first entry of house 1 even though a korpus was
		// picked before.
		assertEquals("1", ((TextView) ((Spinner) d.findViewById(R.id.spinner_korpus)).getSelectedView()).getText().toString());
		Screen.answer(true);
		// This is address 1101, the house's first korpus.
		assertEquals("53.908,27.53", map.getCenter().toString());
	}

	@Test
	public void withoutMapTheMapOffersItsDownload() {
		Activity splash = Screen.launch();
		splash.findViewById(R.id.button_eng).performClick();
		Screen.idle();
		Screen.answer(true);
		Screen.answer(false); // "Not now" to the map
		Screen.answer(true);
		Activity main = Runs.skipSignIn(Runs.startedNext(splash));
		// Declining the map at the splash leaves the app without a map file.
		assertFalse(((BaseActivity) main).isMapExist());

		Screen.click(main, "Map");
		String dialog = Screen.describe(main);
		assertTrue(dialog, dialog.contains("The offline map has not been downloaded yet. Download it now?"));
		// mapOf returns null because find accepts only a shown MapView, and the question dialog
		// comes before any map page.
		assertEquals(null, mapOf(main));
		Screen.answer(true);
		Activity update = Screen.next(main);
		assertTrue(update instanceof SplashActivity);
		// The splash opened from the map page carries update_server set to true.
		assertTrue(update.getIntent().getBooleanExtra("update_server", false));
		Screen.waitFor("the map dialog", () -> Screen.describe(update).contains("Download the offline map of the city?"));
		Screen.answer(true);
		// Once the splash has started its next screen, the downloaded map file exists.
		Runs.startedNext(update);
		assertTrue(((BaseActivity) main).isMapExist());
	}

	/** Near a place with the negative category (places with property 59): each place once, not once per property row. */
	@Test
	public void placesNearWithTheNegativeCategoryComeOnce() {
		Activity main = Runs.catalog(R.id.button_eng);
		GuideDataSource db = GuideDataSource.getInstance(main);
		// Vasilki Cafe, at the centre, has two property rows in each language.
		List<Integer> near = ids(db.getElementsNear(-1, Locale.RU, 53.9043, 27.5535));
		// A set of the ids as large as the list means no id occurs twice.
		assertEquals(near.toString(), new HashSet<>(near).size(), near.size());
		near = ids(db.getElementsNearShort(-1, Locale.RU, 53.9043, 27.5535));
		assertEquals(near.toString(), new HashSet<>(near).size(), near.size());
	}

	/**
	 * Keeps the order and any duplicates, which the size comparison above needs.
	 */
	private static List<Integer> ids(List<Element> elements) {
		List<Integer> ids = new ArrayList<>();
		elements.forEach(e -> ids.add(e.getId()));
		return ids;
	}

	/** Opens the map page's address dialog with the street type "Street" and the street field focused. */
	private static Dialog addressDialog(Activity main) {
		Screen.click(main, "Address");
		Dialog d = Screen.dialog();
		pick(d.findViewById(R.id.spinner_type), "Street");
		// After the spinner: with the window shown first, the host's drawing of the spinner's popup never ends.
		shown(d);
		View street = d.findViewById(R.id.address_text);
		street.requestFocus();
		// The host's interpolator never ends a fade, so the dialog's fading scroll bar would be drawn for ever.
		for (View v = street; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v instanceof ScrollView) {
				v.setVerticalScrollBarEnabled(false);
			}
		}
		return d;
	}

	/** Types into the street field and taps the suggestion. */
	private static void street(Dialog d, String typed, String name) {
		AutoCompleteTextView street = d.findViewById(R.id.address_text);
		street.setText(typed);
		Screen.waitFor("the streets", street::isPopupShowing);
		pickFromPopup(name);
	}

	/** Opens the spinner and taps the entry. */
	private static void pick(View spinner, String text) {
		spinner.performClick();
		Screen.idle();
		pickFromPopup(text);
	}

	/**
	 * Takes whichever ListPopupWindow was created last. It must therefore be called right after a
	 * spinner or text field opened its popup. Idling first lets the popup's list fill before the
	 * click.
	 */
	private static void pickFromPopup(String text) {
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		Screen.idle();
		Screen.click(popup.getListView(), text);
	}

	/**
	 * A shown dialog is visible and has the window focus, as on a device; the host leaves both unset,
	 * and a text field offers its suggestions only with them.
	 */
	private static void shown(Dialog dialog) {
		ViewRootImpl root = dialog.getWindow().getDecorView().getViewRootImpl();
		// Visibility is set on the view root and focus through its shadow. Both are needed before
		// the auto-complete field shows suggestions.
		root.dispatchAppVisibility(true);
		((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
		Screen.idle();
	}

	private static MapView mapOf(Activity activity) {
		return find(activity.getWindow().getDecorView(), MapView.class);
	}

	private static List<String> titles(MapView map, int overlay) {
		List<String> titles = new ArrayList<>();
		for (OverlayItem item : ((ArrayItemizedOverlay) map.getOverlays().get(overlay)).getOverlayItems()) {
			// Items carrying a BaseElement are named by it. Others, such as the position marker,
			// fall back to their title.
			titles.add(item.getItem() instanceof BaseElement ? ((BaseElement) item.getItem()).getName() : item.getTitle());
		}
		return titles;
	}

	private static OverlayItem item(MapView map, int overlay, String title) {
		for (OverlayItem item : ((ArrayItemizedOverlay) map.getOverlays().get(overlay)).getOverlayItems()) {
			// Each item checked before the match must carry a BaseElement. If none matches, the
			// error lists every title in that overlay.
			if (title.equals(((BaseElement) item.getItem()).getName())) {
				return item;
			}
		}
		throw new AssertionError("no " + title + " in " + titles(map, overlay));
	}

	/** Taps the middle of the item's own marker, or just above the point for the overlay's. */
	private static void tap(MapView map, OverlayItem item) {
		Point p = map.getProjection().toPixels(item.getPoint(), null);
		// Marker bounds are offsets from the item's point. With no marker of its own,
		// Rect(0,-8,0,0) has its centre at (0,-4), so the tap lands 4 px above the point.
		Rect b = item.getMarker() != null ? item.getMarker().getBounds() : new Rect(0, -8, 0, 0);
		tapAt(map, p.x + b.centerX(), p.y + b.centerY(), 0);
	}

	private static void tapAt(MapView map, float x, float y, long later) {
		// Both events share the down time t, and the up event follows 50 ms later. A nonzero later
		// value shifts the whole tap, which is how the double tap above is built.
		long t = android.os.SystemClock.uptimeMillis() + later;
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Screen.idle();
	}

	private static List<String> sorted(List<String> list) {
		List<String> copy = new ArrayList<>(list);
		// Sorts a copy in natural order and leaves the overlay's list as it was.
		copy.sort(null);
		return copy;
	}

	private static <T extends View> T find(View v, Class<T> type) {
		// The search is depth-first and returns the first match that is shown, so a MapView that
		// is attached but hidden is passed over.
		if (type.isInstance(v) && v.isShown()) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
