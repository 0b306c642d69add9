/* Stand-in for mapsforge 0.3 as the app's fork changed it (a renderer, not served): an overlay of
 * items drawn with their own marker or the default one; the fork adds a zoom level below which
 * the items are neither drawn nor tapped. */
package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.Projection;
import org.mapsforge.core.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArrayItemizedOverlay extends Overlay {
    private final Drawable defaultMarker;
    private final byte zoomLevelShow;
    private final List<OverlayItem> items = new ArrayList<OverlayItem>();

    /**
     * The default marker is bound with its bottom centre on the point, and items show at every zoom.
     */
    public ArrayItemizedOverlay(Drawable defaultMarker) {
        this(defaultMarker, true, (byte) 0);
    }

    /**
     * alignMarker binds the default marker with its bottom centre on the point (otherwise it keeps
     * its bounds). Items are drawn and tapped only from zoomLevelShow on.
     */
    public ArrayItemizedOverlay(Drawable defaultMarker, boolean alignMarker, byte zoomLevelShow) {
        this.defaultMarker = alignMarker ? boundCenterBottom(defaultMarker) : defaultMarker;
        this.zoomLevelShow = zoomLevelShow;
    }

    /**
     * Sets the bounds so that the drawable's centre lies on the point, and returns it.
     */
    public static Drawable boundCenter(Drawable drawable) {
        if (drawable != null) {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            drawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        }
        return drawable;
    }

    /**
     * Sets the bounds so that the drawable's bottom centre lies on the point, and returns it.
     */
    public static Drawable boundCenterBottom(Drawable drawable) {
        if (drawable != null) {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            drawable.setBounds(-w / 2, -h, w - w / 2, 0);
        }
        return drawable;
    }

    public void addItem(OverlayItem item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    public int size() {
        return items.size();
    }

    /**
     * A read-only view of the items, in the order of their indexes.
     */
    public List<OverlayItem> getOverlayItems() {
        return Collections.unmodifiableList(items);
    }

    /**
     * Called with the index of the tapped item. Returns whether the tap is handled.
     */
    protected boolean onTap(int index) {
        return false;
    }

    private Drawable markerOf(OverlayItem item) {
        return item.getMarker() != null ? item.getMarker() : defaultMarker;
    }

    @Override
    protected void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection, byte drawZoomLevel) {
        if (drawZoomLevel < zoomLevelShow) {
            return;
        }
        Point p = new Point();
        for (OverlayItem item : items) {
            Drawable marker = markerOf(item);
            if (marker == null || item.getPoint() == null) {
                continue;
            }
            projection.toPixels(item.getPoint(), p);
            int x = p.x - drawPosition.x;
            int y = p.y - drawPosition.y;
            Rect b = marker.getBounds();
            if (canvas.quickReject(x + b.left, y + b.top, x + b.right, y + b.bottom, Canvas.EdgeType.BW)) {
                continue;
            }
            canvas.save();
            canvas.translate(x, y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Among the items whose marker covers the tap, the one whose marker centre is nearest gets
     * onTap(index).
     */
    @Override
    public boolean onTap(GeoPoint geoPoint, MapView mapView) {
        if (mapView.getZoom() < zoomLevelShow) {
            return false;
        }
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(geoPoint, null);
        Point p = new Point();
        int nearest = -1;
        long best = Long.MAX_VALUE;
        for (int i = 0; i < items.size(); i++) {
            OverlayItem item = items.get(i);
            Drawable marker = markerOf(item);
            if (marker == null || item.getPoint() == null) {
                continue;
            }
            projection.toPixels(item.getPoint(), p);
            Rect b = marker.getBounds();
            int dx = tap.x - p.x;
            int dy = tap.y - p.y;
            if (b.contains(dx, dy)) {
                long cx = dx - b.centerX();
                long cy = dy - b.centerY();
                long d = cx * cx + cy * cy;
                if (d < best) {
                    best = d;
                    nearest = i;
                }
            }
        }
        return nearest >= 0 && onTap(nearest);
    }
}
