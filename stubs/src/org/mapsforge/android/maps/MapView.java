/* Stand-in for mapsforge 0.3 (a renderer, not served): a map view that renders no map. It keeps the
 * map file, a centre and a zoom level, paints a plain background and its overlays through a simple
 * equirectangular projection (256 px per 360 degrees of longitude at zoom 0, latitude stretched by
 * 1/cos of the centre's latitude), pans on a drag, zooms in on a double tap, and hands
 * a tap to its overlays, top one first. */
package org.mapsforge.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.core.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    public static final byte ZOOM_MIN = 0;
    public static final byte ZOOM_MAX = 20;
    private static final int BACKGROUND = 0xFFF2EFE9;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final Projection projection = new EquirectangularProjection();
    private final int touchSlop;
    private final GestureDetector doubleTapDetector;
    private File mapFile;
    private GeoPoint center = new GeoPoint(0, 0);
    private byte zoom = 12;
    private float lastX;
    private float lastY;
    private boolean moved;

    public MapView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setZoom(zoom + 1);
                return true;
            }
        });
        setClickable(true);
    }

    /**
     * Returns whether the file can be read as a map; the file is kept either way.
     */
    public boolean setMapFile(File file) {
        mapFile = file;
        invalidate();
        return file != null && file.isFile() && file.canRead();
    }

    public File getMapFile() {
        return mapFile;
    }

    public GeoPoint getCenter() {
        return center;
    }

    public void setCenter(GeoPoint center) {
        if (center != null) {
            this.center = center;
            invalidate();
        }
    }

    public byte getZoom() {
        return zoom;
    }

    /**
     * Clamps the level to ZOOM_MIN..ZOOM_MAX.
     */
    public void setZoom(int zoom) {
        this.zoom = (byte) Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, zoom));
        invalidate();
    }

    /**
     * Drawn in list order, so the last overlay is on top and is asked first about a tap. Call
     * invalidate() after changing overlays or their items.
     */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    /**
     * Follows the current centre, zoom and size of this view.
     */
    public Projection getProjection() {
        return projection;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, projection, zoom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        doubleTapDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (!moved && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    return true;
                }
                // The map follows the finger: the new centre is the point that was dx, dy away.
                moved = true;
                setCenter(projection.fromPixels(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy)));
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                    onTap(Math.round(event.getX()), Math.round(event.getY()));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Offers the point under the pixel to the overlays, top one first, until one handles it.
     */
    private boolean onTap(int x, int y) {
        GeoPoint point = projection.fromPixels(x, y);
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTap(point, this)) {
                invalidate();
                return true;
            }
        }
        return false;
    }

    private class EquirectangularProjection implements Projection {

        private double pixelsPerDegreeX() {
            return 256.0 * (1 << zoom) / 360.0;
        }

        private double pixelsPerDegreeY() {
            return pixelsPerDegreeX() / Math.max(0.01, Math.cos(Math.toRadians(center.getLatitude())));
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double lon = center.getLongitude() + (x - getWidth() / 2.0) / pixelsPerDegreeX();
            double lat = center.getLatitude() - (y - getHeight() / 2.0) / pixelsPerDegreeY();
            return new GeoPoint(lat, lon);
        }

        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            out.x = (int) Math.round(getWidth() / 2.0 + (in.getLongitude() - center.getLongitude()) * pixelsPerDegreeX());
            out.y = (int) Math.round(getHeight() / 2.0 - (in.getLatitude() - center.getLatitude()) * pixelsPerDegreeY());
            return out;
        }
    }
}
