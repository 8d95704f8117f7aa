/*
 * Stand-in for the crash-reporting SDK's entry point (Fabric is not served). with() starts the kits
 * once, which here means logging them; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                Log.i("Fabric", "Initialized " + kit.getIdentifier());
            }
        }
        return singleton;
    }
}
