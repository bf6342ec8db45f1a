// Stand-in for the Facebook Audience Network NativeAdView class, used because the SDK isn't served here.
// Shows a plain placeholder and reports results without network.
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NativeAdView {
    public enum Type {
        HEIGHT_300(300);

        final int height;

        Type(int height) { this.height = height; }
    }

    public static View render(Context context, NativeAd ad, Type type, NativeAdViewAttributes attrs) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(attrs.backgroundColor);
        view.setTextColor(attrs.titleTextColor);
        view.setMinimumHeight((int) (type.height * context.getResources().getDisplayMetrics().density));
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
