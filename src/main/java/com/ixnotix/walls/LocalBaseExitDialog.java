/*
 * Fills a caller-supplied LinearLayout with one exit-screen ad, either a Google Mobile Ads
 * medium-rectangle banner or a Facebook Audience Network native ad. loadAdonExit must be called
 * first, because it stores the layout and context that every later step reads. loadBannerAd then
 * picks a network from Utils.getRandomAd. A first attempt runs with retry on, and its failure
 * starts the other network with retry off, so the chain of fallbacks stops there. The layout is
 * made visible only while the DISABLE_AD preference is false, and it is hidden when a banner
 * fails.
 */
package com.ixnotix.walls;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.android.utils.ChangeConstants;
import com.android.utils.Constant;
import com.android.utils.Debug;
import com.android.utils.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class LocalBaseExitDialog {
    public Handler handler = new Handler();
    LinearLayout addLayoutdialog;
    public static boolean isFailed;
    Context context;
    String TAG = "LocalBaseExitDialog";
    /**
     * Cleared when each banner request starts, and set when that banner loads.
     */
    boolean isAdloaded;
    public AdView mAdmobAdView;
    private NativeAd nativeAd;
    /**
     * The banner's retry flag is kept in a field because the shared banner listener reads it on
     * failure; each newer request overwrites it.
     */
    private boolean isRetry;

    public void loadAdonExit(LinearLayout addLayoutexit, Context context) {
        addLayoutdialog = addLayoutexit;
        this.context = context;
        Debug.e("banner Id: ", "banner:" + ChangeConstants.addUnitBannerId);
        // When offline, nothing is requested and the layout is left as it is.
        if (Utils.isInternetConnected(context)) {
            loadAdd();
        }

    }

    protected void loadAdd() {
        if (Utils.isInternetConnected(context)) loadBannerAd();
    }

    protected void loadBannerAd() {
        Debug.e(TAG, "loadBannerAd ||");
        if (!Utils.isInternetConnected(context)) return;

        if (addLayoutdialog != null) {
            try {
                Debug.e(TAG, "loadBannerAd: addlay not null");
                Debug.e(TAG, "loadBannerAd  IN ||");
                // A value of 2 selects the native ad; 1 and every other value select the banner.
                int randomAd = Utils.getRandomAd(context);
                Debug.e(TAG, "*** getRandomAd **" + randomAd);
                if (randomAd == 1) {
                    loadGoogleBannerAddDialog(true);
                } else if (randomAd == 2) {
                    loadFacebooknative(true);
                } else {
                    loadGoogleBannerAddDialog(true);
                }

            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }
    }

    public void loadGoogleBannerAddDialog(final boolean isRetry) {
        isAdloaded = false;
        Debug.e("Main", "loadGoogleBannerAdd Call||");
        this.isRetry = isRetry;
        if (addLayoutdialog != null) {
            try {
                boolean needsSoftwareLayer = false;
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    needsSoftwareLayer = true;
                }
                String model = Build.MODEL;
                boolean isNexus = model.toLowerCase().contains("nexus");
                // Software rendering on API 21 and Nexus devices
                if (needsSoftwareLayer || isNexus) {

                    addLayoutdialog.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Debug.e("LocalbaseExit", e.getMessage());
            }
        }
        // A new AdView is built for every request, with the unit id taken from the preference and
        // ChangeConstants as the default.
        mAdmobAdView = new AdView(context);
        mAdmobAdView.setAdUnitId(Utils.getPref(context, Constant.addUnitBannerId, ChangeConstants.addUnitBannerId));
        mAdmobAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        mAdmobAdView.setAdListener(adGoogleListener);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(ChangeConstants.TEST_AD_DEVICE_ID_1)
                .addTestDevice(ChangeConstants.TEST_AD_DEVICE_ID_2)
                .addTestDevice(ChangeConstants.TEST_AD_DEVICE_ID_3)
                .build();
        mAdmobAdView.loadAd(adRequest);
        // Runs right after loadAd, before any result, so the empty AdView is attached now and
        // fills in when loading finishes; removeAllViews drops whatever was shown before.
        showAd();
    }

    private void showAd() {
        if (addLayoutdialog != null) {
            addLayoutdialog.removeAllViews();
            addLayoutdialog.addView(mAdmobAdView);
            showAdLayout();
        }
    }

    private void showAdLayout() {
        // Only turns GONE into VISIBLE, so an INVISIBLE layout stays as it is; with DISABLE_AD
        // true, it is never shown.
        if (!Utils.getPref(context, Constant.DISABLE_AD, false)
                && addLayoutdialog.getVisibility() == View.GONE) {
            addLayoutdialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A single listener instance is shared by every AdView this object creates, which is why it
     * reads isRetry from the field.
     */
    private AdListener adGoogleListener = new AdListener() {

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                isAdloaded = true;
                Debug.e(TAG, "onAdLoaded: google");
            } catch (Exception ex) {
                Debug.e("Main", "onAdFailedToLoad: " + ex.getMessage());
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // The layout stays GONE until a later load shows its ad.
            addLayoutdialog.setVisibility(View.GONE);
            try {
                if (mAdmobAdView != null) {
                    // The failed view is destroyed and the reference cleared, so later code does
                    // not treat it as a live banner.
                    mAdmobAdView.destroy();
                    mAdmobAdView = null;
                }
                // A first load's failure starts the other network once, with retry off, so a
                // second failure ends the loading.
                if (isRetry) {
                    loadFacebooknative(false);
                }
                Debug.e("Main", "error google :" + errorCode);
            } catch (Exception ex) {
                Debug.e("Main", "onAdFailedToLoad: " + ex.getMessage());
            }
        }
    };

    public void loadFacebooknative(boolean retry) {
        // Each call replaces nativeAd with a fresh instance whose placement id comes from the
        // preference, falling back to ChangeConstants.
        nativeAd = new NativeAd(context, Utils.getPref(context, Constant.FbNativeAd, ChangeConstants.FbNativeAd));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Debug.e(TAG, "onError: " + adError.getErrorMessage());
                if (nativeAd != null) {
                    nativeAd.destroy();
                    nativeAd = null;
                }
                // Unlike the banner path, retry is captured from this call's parameter, so
                // concurrent loads cannot overwrite it.
                if (retry) {
                    loadGoogleBannerAddDialog(false);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Debug.e(TAG, "onAdLoaded: facebook");
                NativeAdViewAttributes attributes = new NativeAdViewAttributes().setBackgroundColor(Color.LTGRAY)
                        .setTitleTextColor(Color.WHITE).setButtonColor(Color.CYAN);
                View adView = NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_300, attributes);
                // The native view is added next to any views already in the layout instead of
                // replacing them. showAdLayout then makes a layout visible again if a failed
                // banner had set it to GONE.
                addLayoutdialog.addView(adView);
                showAdLayout();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });
        // Only the ChangeConstants default is checked, not the preference; when it is null, the
        // banner is requested instead with the same retry flag.
        if (ChangeConstants.FbNativeAd != null)
            nativeAd.loadAd();
        else loadGoogleBannerAddDialog(retry);
    }
}
