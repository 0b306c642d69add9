/* Stand-in for Fabric (not served): starts nothing and sends nothing anywhere. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return null;
    }
}
