/*
 * Map tap contract: two onTap overloads, for an Element or a StopT with its GeoPoint, each
 * returning a boolean, plus an Activity accessor.
 */
package by.zenberen.app.page.map;

import android.app.Activity;

import by.zenberen.app.data.models.Element;
import by.zenberen.app.data.models.StopT;

import org.mapsforge.core.GeoPoint;

public interface OnBallonMapClickListener {
	public boolean onTap(Element element, GeoPoint position);
	public boolean onTap(StopT stop, GeoPoint position);
	public Activity getContext();
}
