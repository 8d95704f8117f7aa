/*
 * Stand-in for the crash-reporting SDK's Kit (Fabric is not served). A kit is a named part that
 * Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {

    public abstract String getIdentifier();
}
