/* Stand-in for mapsforge 0.3 as the app's fork changed it (a renderer, not served): a point with a
 * title, an optional marker and, in the fork, the app object it stands for (getItem) and a label
 * drawable (setDrawableLabel). */
package org.mapsforge.android.maps.overlay;

import android.graphics.drawable.Drawable;

import org.mapsforge.core.GeoPoint;

public class OverlayItem {
    private GeoPoint point;
    private String title;
    private Drawable marker;
    private Object item;

    public OverlayItem() {
    }

    /**
     * marker may be null for the overlay's default marker; a given one needs bounds around its
     * anchor, e.g. from ArrayItemizedOverlay.boundCenterBottom.
     */
    public OverlayItem(GeoPoint point, String title, Drawable marker, Object item) {
        this.point = point;
        this.title = title;
        this.marker = marker;
        this.item = item;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getMarker() {
        return marker;
    }

    /**
     * Draws the label (a drawable with bounds around the point) in place of a marker.
     */
    public void setDrawableLabel(Drawable label) {
        this.marker = label;
    }

    public Object getItem() {
        return item;
    }

    public void setItem(Object item) {
        this.item = item;
    }
}
