/* Stand-in for mapsforge 0.3 (a renderer, not served): a layer that MapView draws above the map and asks about taps. */
package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Point;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.Projection;
import org.mapsforge.core.GeoPoint;

public abstract class Overlay {

    /**
     * Called by MapView on each draw. The projection gives view pixels, so the drawing position is
     * the view's top-left corner.
     */
    public final void draw(Canvas canvas, Projection projection, byte zoomLevel) {
        drawOverlayBitmap(canvas, new Point(0, 0), projection, zoomLevel);
    }

    /**
     * drawPosition is the pixel of the canvas' top-left corner in the projection's pixels.
     */
    protected abstract void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection, byte drawZoomLevel);

    /**
     * Returns true when the tap at geoPoint is handled, which stops it reaching lower overlays.
     */
    public boolean onTap(GeoPoint geoPoint, MapView mapView) {
        return false;
    }
}
