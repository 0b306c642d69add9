/* Stand-in for mapsforge 0.3 (a renderer, not served): turns points into pixels of the map view and back. */
package org.mapsforge.android.maps;

import android.graphics.Point;

import org.mapsforge.core.GeoPoint;

public interface Projection {
    /**
     * Returns the point under the pixel x, y of the map view.
     */
    GeoPoint fromPixels(int x, int y);

    /**
     * Writes the pixel of the map view for the point into out (a new Point when out is null) and
     * returns it.
     */
    Point toPixels(GeoPoint in, Point out);
}
