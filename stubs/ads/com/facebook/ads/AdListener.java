// Stand-in for the Facebook Audience Network AdListener class, used because the SDK isn't served here.
// Reports results without network.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
