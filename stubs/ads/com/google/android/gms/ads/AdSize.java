// Stand-in for the Google Mobile Ads AdSize class, used because the SDK isn't served here.
// Holds width/height in dp for the plain placeholder; no network.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    final int width, height;

    private AdSize(int width, int height) { this.width = width; this.height = height; }
}
