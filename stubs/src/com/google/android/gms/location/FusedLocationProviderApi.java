/*
 * Stand-in for Google Play services 6.5 (not served): the fused location provider, backed by
 * Android's LocationManager. The last location is the newest last-known fix of the GPS, network
 * and passive providers; updates come from the GPS and network providers that exist (the passive
 * one when neither does) and are delivered on the main looper.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FusedLocationProviderApi {

    private static final String TAG = "FusedLocationApi";

    // Per client, the platform listener registered for each fused listener.
    private final Map<GoogleApiClient, Map<LocationListener, android.location.LocationListener>> registrations =
            new WeakHashMap<GoogleApiClient, Map<LocationListener, android.location.LocationListener>>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        checkConnected(client);
        LocationManager manager = getManager(client);
        if (manager == null) {
            return null;
        }
        Location newest = null;
        List<String> providers = manager.getAllProviders();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            if (!providers.contains(provider)) {
                continue;
            }
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                Log.w(TAG, "no permission for " + provider, e);
            }
        }
        return newest;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        checkConnected(client);
        LocationManager manager = getManager(client);
        if (manager == null) {
            return;
        }
        // A listener is registered once per client: a new request replaces the old one.
        removeLocationUpdates(client, listener);

        List<String> providers = manager.getAllProviders();
        List<String> chosen = new ArrayList<String>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (providers.contains(provider)) {
                chosen.add(provider);
            }
        }
        if (chosen.isEmpty() && providers.contains(LocationManager.PASSIVE_PROVIDER)) {
            chosen.add(LocationManager.PASSIVE_PROVIDER);
        }

        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        boolean registered = false;
        for (String provider : chosen) {
            try {
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, forward,
                        Looper.getMainLooper());
                registered = true;
            } catch (SecurityException e) {
                Log.w(TAG, "no permission for " + provider, e);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "no provider " + provider, e);
            }
        }
        if (registered) {
            synchronized (registrations) {
                Map<LocationListener, android.location.LocationListener> map = registrations.get(client);
                if (map == null) {
                    map = new HashMap<LocationListener, android.location.LocationListener>();
                    registrations.put(client, map);
                }
                map.put(listener, forward);
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward;
        synchronized (registrations) {
            Map<LocationListener, android.location.LocationListener> map = registrations.get(client);
            forward = map != null ? map.remove(listener) : null;
        }
        unregister(client, forward);
    }

    /**
     * Called by GoogleApiClient.disconnect(): a closed connection keeps no request.
     */
    public void removeAllLocationUpdates(GoogleApiClient client) {
        Map<LocationListener, android.location.LocationListener> map;
        synchronized (registrations) {
            map = registrations.remove(client);
        }
        if (map != null) {
            for (android.location.LocationListener forward : map.values()) {
                unregister(client, forward);
            }
        }
    }

    private void unregister(GoogleApiClient client, android.location.LocationListener forward) {
        LocationManager manager = getManager(client);
        if (forward != null && manager != null) {
            manager.removeUpdates(forward);
        }
    }

    private static LocationManager getManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
