// Stand-in for the Google Mobile Ads AdView class, used because the SDK isn't served here.
// Shows a plain placeholder and reports results without network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdListener listener;
    private boolean loading, destroyed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFFDDDDDD);
        TextView text = new TextView(context);
        text.setText("Ad");
        text.setTextColor(0xFF333333);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (size.height * density));
        if (size.width > 0) setMinimumWidth((int) (size.width * density));
    }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    /**
     * Unlike the real AdView, which requests an ad over the network and may report
     * onAdFailedToLoad, this stub sends no request and only posts onAdLoaded.
     */
    public void loadAd(AdRequest request) {
        if (destroyed) return;
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (!destroyed && listener != null) listener.onAdLoaded();
        });
    }

    public void destroy() { destroyed = true; loading = false; }

    public void pause() {}

    public void resume() {}

    public boolean isLoading() { return loading; }
}
