// Stand-in for the Facebook Audience Network AdSize class, used because the SDK isn't served here.
// Holds the height in dp for the plain placeholder; no network.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_320_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);

    final int height;

    private AdSize(int height) { this.height = height; }
}
