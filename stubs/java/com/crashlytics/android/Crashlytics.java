/*
 * Stand-in for the crash-reporting kit (Crashlytics is not served): a kit that Fabric.with starts.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }
}
