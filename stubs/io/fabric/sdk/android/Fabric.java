// Stand-in for Fabric, which can't be had here: it only records that crash reporting was started.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static volatile Object[] kits;

    /**
     * Void here; the real with returns a Fabric.
     */
    public static void with(Context context, Object... kits) {
        Fabric.kits = kits.clone();
    }

    public static boolean isInitialized() {
        return kits != null;
    }
}
