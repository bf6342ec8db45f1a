// Stand-in for the Facebook Audience Network InterstitialAdListener class, used because the SDK isn't served here.
// Reports results without network.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
