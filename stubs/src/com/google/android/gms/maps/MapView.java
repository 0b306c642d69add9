/* Stand-in for Google Play services 6.5 maps (not served): only a field type in PageMapGoogle. */
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    public MapView(Context context) {
        super(context);
    }
}
