// Stand-in for the Facebook Audience Network NativeAdViewAttributes class, used because the SDK isn't served here.
// Holds colours for the plain placeholder; no network.
package com.facebook.ads;

public class NativeAdViewAttributes {
    int backgroundColor = 0xFFCCE5FF, titleTextColor = 0xFF0D2F5A, buttonColor;

    public NativeAdViewAttributes() {}

    public NativeAdViewAttributes setBackgroundColor(int color) { backgroundColor = color; return this; }

    public NativeAdViewAttributes setTitleTextColor(int color) { titleTextColor = color; return this; }

    public NativeAdViewAttributes setButtonColor(int color) { buttonColor = color; return this; }
}
