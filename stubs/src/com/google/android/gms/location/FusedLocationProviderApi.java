/*
 * Stand-in for Google Play services 6.5 (not served): the fused location provider, backed by
 * Android's LocationManager. The last location is the newest last-known fix of its providers;
 * updates come from the GPS and network providers on the main looper.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class FusedLocationProviderApi {

    // Per client, the platform listener registered for each fused listener.
    private final Map<GoogleApiClient, Map<LocationListener, android.location.LocationListener>> registrations =
            new WeakHashMap<GoogleApiClient, Map<LocationListener, android.location.LocationListener>>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = getManager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    LocationListener listener) {
        // A listener is registered once per client: a new request replaces the old one.
        removeLocationUpdates(client, listener);
        LocationManager manager = getManager(client);
        android.location.LocationListener forward = listener::onLocationChanged;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, forward, Looper.getMainLooper());
            }
        }
        Map<LocationListener, android.location.LocationListener> map = registrations.get(client);
        if (map == null) {
            map = new HashMap<LocationListener, android.location.LocationListener>();
            registrations.put(client, map);
        }
        map.put(listener, forward);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Map<LocationListener, android.location.LocationListener> map = registrations.get(client);
        if (map != null && map.containsKey(listener)) {
            getManager(client).removeUpdates(map.remove(listener));
        }
    }

    /**
     * Called by GoogleApiClient.disconnect(): a closed connection keeps no request.
     */
    public synchronized void removeAllLocationUpdates(GoogleApiClient client) {
        Map<LocationListener, android.location.LocationListener> map = registrations.remove(client);
        if (map != null) {
            for (android.location.LocationListener forward : map.values()) {
                getManager(client).removeUpdates(forward);
            }
        }
    }

    private static LocationManager getManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
