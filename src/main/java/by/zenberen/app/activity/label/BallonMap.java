/*
 * Map overlay of tappable items that turns a tap into a call on the OnBallonMapClickListener given
 * at construction. On each tap it first hides the soft keyboard of the listener's current window.
 * It then looks at the object attached to the tapped item and, when that object is a BaseElement,
 * dispatches on its type field to the Element or StopT overload of the listener's onTap. The
 * listener's return value becomes the tap result, so taps on items without a matching payload
 * report false.
 */
package by.zenberen.app.activity.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import by.zenberen.app.data.models.BaseElement;
import by.zenberen.app.data.models.Element;
import by.zenberen.app.data.models.StopT;
import by.zenberen.app.page.map.OnBallonMapClickListener;

import org.mapsforge.android.maps.Projection;
import org.mapsforge.android.maps.overlay.ArrayItemizedOverlay;
import org.mapsforge.android.maps.overlay.OverlayItem;

public class BallonMap extends ArrayItemizedOverlay {
    private final OnBallonMapClickListener listener;

    public BallonMap(final Drawable defaultMarker, final boolean alignMarker, final byte zoomLevelShow, final OnBallonMapClickListener listener) {
        super(defaultMarker, alignMarker, zoomLevelShow);
        this.listener = listener;
    }

    @Override
    protected void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection, byte drawZoomLevel) {
        super.drawOverlayBitmap(canvas, drawPosition, projection, drawZoomLevel);
    }

    @Override
    protected boolean onTap(final int index) {
        boolean result = false;
        final OverlayItem label = getOverlayItems().get(index);
        // The keyboard hiding is wrapped so that any failure is only printed and the tap is still
        // dispatched below.
        try {
            final InputMethodManager imm = (InputMethodManager) listener.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                final View v = listener.getContext().getCurrentFocus();
                if (v != null) {
                    final IBinder b = v.getWindowToken();
                if (b != null) {
                    // Hiding the keyboard through the focused view's window token closes any open
                    // soft keyboard before the listener reacts to the tap.
                    imm.hideSoftInputFromWindow(b, 0);
                }
            }
        }} catch (Exception e) {
            e.printStackTrace();
        }
        final Object object = label.getItem();
        if (object != null && object instanceof BaseElement) {
            final BaseElement baseElement = (BaseElement) object;
            // The type field decides the cast, so an item's type value must match its runtime
            // class; types other than the two handled leave result false.
            switch (baseElement.type) {
                case ELEMENT:
                    final Element element = (Element) baseElement;
                    if (listener != null) {
                        result = listener.onTap(element, label.getPoint());
                    }
                    break;
                case STOPS:
                    final StopT stopT = (StopT) baseElement;
                    if (listener != null) {
                        result = listener.onTap(stopT, label.getPoint());
                    }
                    break;
            }
        }
        return result;
    }
}
