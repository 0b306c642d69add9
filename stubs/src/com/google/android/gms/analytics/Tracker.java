/* Stand-in for Google Play services 6.5 analytics (not served): hits are dropped, nothing is sent. */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void send(Map<String, String> params) {
    }
}
