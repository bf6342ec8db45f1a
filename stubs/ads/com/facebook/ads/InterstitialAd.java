// Stand-in for the Facebook Audience Network InterstitialAd class, used because the SDK isn't served here.
// Shows nothing real; reports results without network.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded, destroyed;

    public InterstitialAd(Context context, String placementId) {}

    /**
     * Always reports a load on the main looper, never onError, unlike the SDK, which fetches the
     * ad over the network.
     */
    public void loadAd() {
        handler.post(() -> {
            if (destroyed) return;
            loaded = true;
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    public void setAdListener(InterstitialAdListener listener) { this.listener = listener; }

    public boolean isAdLoaded() { return loaded; }

    public void show() {
        if (!loaded || destroyed) return;
        loaded = false;
        handler.post(() -> { if (!destroyed && listener != null) listener.onInterstitialDisplayed(this); });
        handler.post(() -> { if (!destroyed && listener != null) listener.onInterstitialDismissed(this); });
    }

    public void destroy() { destroyed = true; loaded = false; }
}
