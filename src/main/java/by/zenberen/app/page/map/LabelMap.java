/*
 * Mapsforge ArrayItemizedOverlay subclass adding only a constructor that passes the default marker
 * drawable up.
 */
package by.zenberen.app.page.map;

import android.graphics.drawable.Drawable;

import org.mapsforge.android.maps.overlay.ArrayItemizedOverlay;

public class LabelMap extends ArrayItemizedOverlay {
	
	public LabelMap(Drawable defaultMarker) {
		super(defaultMarker);
	}
}
