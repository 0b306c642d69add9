package by.zenberen.app.page;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import by.zenberen.app.R;
import by.zenberen.app.activity.label.BallonLabel;
import by.zenberen.app.activity.label.BallonMap;
import by.zenberen.app.core.DialogAddressV2;
import by.zenberen.app.core.Utils;
import by.zenberen.app.core.enums.CategoryIcon;
import by.zenberen.app.data.models.Address;
import by.zenberen.app.data.models.BaseElement;
import by.zenberen.app.data.models.Element;
import by.zenberen.app.data.models.StopT;
import by.zenberen.app.page.base.BasePageElement;
import by.zenberen.app.page.core.ElementsLoaderNearShort;
import by.zenberen.app.page.core.ElementsLoaderShort;
import by.zenberen.app.page.core.StopsLoader;
import by.zenberen.app.page.map.LabelMap;
import by.zenberen.app.page.map.OnBallonMapClickListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.LocationListener;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.overlay.ArrayItemizedOverlay;
import org.mapsforge.android.maps.overlay.OverlayItem;
import org.mapsforge.core.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Offline map page on the downloaded map file. It marks one element, a list of them, or a
 * category's places (-1: all) loaded through ElementsLoaderShort, and the transport stops from zoom
 * 15 on. A tap on a marker shows its label; a tap on an element's label opens the element. The
 * menu centres on the user or on an address from DialogAddressV2 and then marks the places near
 * it. The last view is kept in the "map" preferences ("lang", "long", "zoom"), which MainActivity
 * clears on each intent.
 */
public class PageMap extends BasePageElement implements DialogAddressV2.OnAddressSelected, LocationListener {
    private static final int LOADER_ELEMENTS = 40;
    private static final int LOADER_NEAR = 41;
    private static final int LOADER_STOPS = 42;
    private static final int ZOOM_DEFAULT = 14;
    private static final int ZOOM_NEAR = 16;
    private static final byte ZOOM_STOPS = 15;
    // The catalog's city, the centre when nothing else gives one.
    private static final double CITY_LATITUDE = 53.9023;
    private static final double CITY_LONGITUDE = 27.5619;

    // 0: no category, -1: all.
    private int categoryId;
    private Element element;
    private List<Element> elements;
    // The marked places and the loader they come from; they outlive the view on the back stack.
    private List<Element> places;
    private int placesLoaderId;
    private List<StopT> stops;
    private GeoPoint near;
    private GeoPoint center;
    private int zoom = -1;
    private boolean waitLocation;

    private MapView mapView;
    private BallonMap stopMarkers;
    private BallonMap markers;
    private LabelMap position;
    private BallonMap labels;
    private final SparseArray<Drawable> icons = new SparseArray<Drawable>();

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    /**
     * Copies the list, because callers pass a view of their adapter's list.
     */
    public void setElement(List<Element> elements) {
        this.elements = elements != null ? new ArrayList<Element>(elements) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        Context context = getActivity();
        // The same file BaseActivity.isMapExist checks.
        String language = Utils.getSharedPreferences(context, "local").getString("local", "en");
        String mapName = Utils.getSharedPreferences(context, "server").getString("map_name_" + language, "");
        mapView = new MapView(context);
        mapView.setMapFile(new File(Utils.getMapFolderPath(context) + mapName));

        stopMarkers = new BallonMap(icon(CategoryIcon.STOPS.getMarkerId()), false, ZOOM_STOPS, markerListener);
        markers = new BallonMap(icon(CategoryIcon.MAIN.getMarkerId()), false, (byte) 0, markerListener);
        position = new LabelMap(positionMarker());
        labels = new BallonMap(null, false, (byte) 0, labelListener);
        mapView.getOverlays().add(stopMarkers);
        mapView.getOverlays().add(markers);
        mapView.getOverlays().add(position);
        mapView.getOverlays().add(labels);

        if (zoom < 0) {
            restoreView();
        }
        mapView.setCenter(center);
        mapView.setZoom(zoom);
        if (near != null) {
            position.addItem(new OverlayItem(near, null, null, null));
        }

        if (places == null) {
            loadPlaces();
        } else {
            showPlaces();
        }
        if (stops == null) {
            // forceLoad starts the load; the stops loader does not load on start.
            getLoaderManager().initLoader(LOADER_STOPS, null, stopsLoader).forceLoad();
        } else {
            showStops();
        }
        return mapView;
    }

    @Override
    public void onStart() {
        super.onStart();
        listener.onSetTitle(R.string.page_map);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (waitLocation) {
            waitLocation = false;
            listener.onSetNeedFastLocationUpdater(null, false);
        }
        center = mapView.getCenter();
        zoom = mapView.getZoom();
        getActivity().getSharedPreferences("map", Context.MODE_PRIVATE).edit()
                .putFloat("lang", (float) center.getLatitude())
                .putFloat("long", (float) center.getLongitude())
                .putInt("zoom", zoom)
                .apply();
    }

    /**
     * A given element or list is centred on; otherwise the kept view, else the city.
     */
    private void restoreView() {
        SharedPreferences sp = getActivity().getSharedPreferences("map", Context.MODE_PRIVATE);
        zoom = sp.getInt("zoom", element != null ? ZOOM_NEAR : ZOOM_DEFAULT);
        List<Element> given = new ArrayList<Element>();
        if (element != null) {
            given.add(element);
        }
        if (elements != null) {
            given.addAll(elements);
        }
        for (Element e : given) {
            if (hasPoint(e)) {
                center = pointOf(e);
                return;
            }
        }
        if (sp.contains("lang") && sp.contains("long")) {
            center = new GeoPoint(sp.getFloat("lang", 0), sp.getFloat("long", 0));
        } else {
            center = new GeoPoint(CITY_LATITUDE, CITY_LONGITUDE);
        }
    }

    /**
     * Marks the given element and list at once; with no list, a category (or all) is loaded
     * beside the element.
     */
    private void loadPlaces() {
        places = new ArrayList<Element>();
        if (element != null) {
            places.add(element);
        }
        if (elements != null) {
            places.addAll(elements);
        }
        showPlaces();
        if (elements == null && categoryId != 0) {
            placesLoaderId = LOADER_ELEMENTS;
            getLoaderManager().restartLoader(LOADER_ELEMENTS, null, placesLoader).forceLoad();
        }
    }

    /**
     * Centres on the point, marks it and replaces the markers by the places near it.
     */
    private void showNear(double latitude, double longitude) {
        near = new GeoPoint(latitude, longitude);
        mapView.setCenter(near);
        mapView.setZoom(ZOOM_NEAR);
        position.clear();
        position.addItem(new OverlayItem(near, null, null, null));
        labels.clear();
        mapView.invalidate();
        placesLoaderId = LOADER_NEAR;
        getLoaderManager().restartLoader(LOADER_NEAR, null, placesLoader).forceLoad();
    }

    private void showPlaces() {
        markers.clear();
        labels.clear();
        for (Element e : places) {
            if (hasPoint(e)) {
                markers.addItem(new OverlayItem(pointOf(e), e.getName(), markerOf(e), e));
            }
        }
        mapView.invalidate();
    }

    private void showStops() {
        stopMarkers.clear();
        if (stops != null) {
            for (StopT stop : stops) {
                if (hasPoint(stop)) {
                    stopMarkers.addItem(new OverlayItem(pointOf(stop), stop.getName(), null, stop));
                }
            }
        }
        mapView.invalidate();
    }

    /**
     * Shows the only label, above the marker whose bottom centre is on the point.
     */
    private void showLabel(BaseElement item, GeoPoint point, Drawable marker) {
        BallonLabel label = new BallonLabel(item.getName() != null ? item.getName() : "", getActivity());
        label.setPoint(point);
        label.setItem(item);
        Rect bounds = new Rect(label.getMarker().getBounds());
        bounds.offset(0, -bounds.height() / 2 - (marker != null ? marker.getBounds().height() : 0));
        label.getMarker().setBounds(bounds);
        labels.clear();
        labels.addItem(label);
    }

    /**
     * Coordinates of 500 or more mean the place has none.
     */
    private static boolean hasPoint(BaseElement e) {
        return e.getLatitude() < 500 && e.getLongitude() < 500 && (e.getLatitude() != 0 || e.getLongitude() != 0);
    }

    private static GeoPoint pointOf(BaseElement e) {
        return new GeoPoint(e.getLatitude(), e.getLongitude());
    }

    private Drawable markerOf(Element e) {
        return icon(e.getMapIcon() != 0 ? e.getMapIcon() : CategoryIcon.MAIN.getMarkerId());
    }

    /**
     * One drawable per icon, bound with its bottom centre on the point.
     */
    private Drawable icon(int id) {
        Drawable drawable = icons.get(id);
        if (drawable == null) {
            drawable = ArrayItemizedOverlay.boundCenterBottom(ContextCompat.getDrawable(getActivity(), id));
            icons.put(id, drawable);
        }
        return drawable;
    }

    private Drawable positionMarker() {
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        dot.setIntrinsicWidth(size);
        dot.setIntrinsicHeight(size);
        dot.getPaint().setColor(0xCC1E88E5);
        return dot;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.page_map, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_adress:
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_address, null);
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                        .positiveText(R.string.dialog_ok)
                        .negativeText(R.string.dialog_cancel);
                new DialogAddressV2(builder, v, listener.onGetLocale(), this).show();
                break;
            case R.id.action_me:
                // Fast updates until a fix comes; the host may answer at once, here or through
                // onLocationChanged.
                waitLocation = true;
                onLocationChanged(listener.onSetNeedFastLocationUpdater(this, true));
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onAddressSelected(Address address) {
        if (address != null && mapView != null) {
            showNear(address.getLatitude(), address.getLongitude());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (waitLocation && location != null && mapView != null) {
            waitLocation = false;
            showNear(location.getLatitude(), location.getLongitude());
            // Posted, because the host calls this from inside its own location updater.
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    if (!waitLocation && getActivity() != null) {
                        listener.onSetNeedFastLocationUpdater(null, false);
                    }
                }
            });
        }
    }

    /**
     * Marker taps show the tapped place's label.
     */
    private final OnBallonMapClickListener markerListener = new OnBallonMapClickListener() {
        @Override
        public boolean onTap(Element point, GeoPoint position) {
            showLabel(point, position, markerOf(point));
            return true;
        }

        @Override
        public boolean onTap(StopT point, GeoPoint position) {
            showLabel(point, position, icon(CategoryIcon.STOPS.getMarkerId()));
            return true;
        }

        @Override
        public Activity getContext() {
            return getActivity();
        }
    };

    /**
     * A tap on an element's label opens the element; a stop's label just closes.
     */
    private final OnBallonMapClickListener labelListener = new OnBallonMapClickListener() {
        @Override
        public boolean onTap(Element point, GeoPoint position) {
            listener.onElementsSelect(point);
            return true;
        }

        @Override
        public boolean onTap(StopT point, GeoPoint position) {
            labels.clear();
            return true;
        }

        @Override
        public Activity getContext() {
            return getActivity();
        }
    };

    private final LoaderManager.LoaderCallbacks<List<Element>> placesLoader = new LoaderManager.LoaderCallbacks<List<Element>>() {
        @Override
        public Loader<List<Element>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_NEAR) {
                return new ElementsLoaderNearShort(getActivity(), listener.onGetLocale(), near.getLatitude(), near.getLongitude(), Math.max(categoryId, 0));
            }
            // The 15 per (sub)category kept are those nearest to the centre.
            Location location = new Location("map");
            location.setLatitude(center.getLatitude());
            location.setLongitude(center.getLongitude());
            return new ElementsLoaderShort(getActivity(), listener.onGetLocale(), null, false, categoryId, true, location);
        }

        @Override
        public void onLoadFinished(Loader<List<Element>> loader, List<Element> data) {
            // The loader manager also hands back an older loader's result when the view returns.
            if (loader.getId() != placesLoaderId) {
                return;
            }
            List<Element> result = new ArrayList<Element>();
            boolean withElement = loader.getId() == LOADER_ELEMENTS && element != null;
            if (withElement) {
                result.add(element);
            }
            if (data != null) {
                for (Element e : data) {
                    if (!withElement || e.getId() != element.getId()) {
                        result.add(e);
                    }
                }
            }
            places = result;
            showPlaces();
        }

        @Override
        public void onLoaderReset(Loader<List<Element>> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<List<StopT>> stopsLoader = new LoaderManager.LoaderCallbacks<List<StopT>>() {
        @Override
        public Loader<List<StopT>> onCreateLoader(int id, Bundle args) {
            return new StopsLoader(getActivity(), listener.onGetLocale());
        }

        @Override
        public void onLoadFinished(Loader<List<StopT>> loader, List<StopT> data) {
            stops = data;
            showStops();
        }

        @Override
        public void onLoaderReset(Loader<List<StopT>> loader) {
        }
    };
}
