/* Stand-in for Google Play services 6.5 (not served): receives fused location updates. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
