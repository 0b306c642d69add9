/* Stand-in for Google Play services 6.5 analytics (not served): keeps the hits it is sent. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    // Only the newest hits are kept.
    private static final int MAX_HITS = 100;

    private final int configResId;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public synchronized void send(Map<String, String> params) {
        if (hits.size() == MAX_HITS) {
            hits.remove(0);
        }
        hits.add(new HashMap<String, String>(params));
    }
}
