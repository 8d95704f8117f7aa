/*
 * Stand-in for the ads SDK's banner size (play-services-ads is not served).
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** Full width of the screen, 50dp high. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getHeight() {
        return heightDp;
    }
}
