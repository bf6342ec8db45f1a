// Stand-in for the Facebook Audience Network AdView class, used because the SDK isn't served here.
// Shows a plain placeholder and reports results without network.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setBackgroundColor(0xFFCCE5FF);
        setMinimumHeight((int) (size.height * getResources().getDisplayMetrics().density));
        TextView text = new TextView(context);
        text.setText("Ad");
        text.setTextColor(0xFF0D2F5A);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) listener.onAdLoaded(this);
        });
    }

    public void destroy() { destroyed = true; }
}
