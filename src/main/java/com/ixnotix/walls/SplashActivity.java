/*
 * Runs the app's launch screen: it seeds default preferences on the first run, records device and
 * launch details, and counts app opens for a rate prompt. It then opens the dashboard after a
 * short delay, or shows a no-connection dialog when offline. In parallel, checkConnection posts a
 * settings request once per calendar day, and MyUpdateAppDataResponseHandler writes the server's
 * ad, layout and update values into shared preferences. All delayed work goes through one
 * main-thread Handler, so the same Runnable can be cancelled or rescheduled. The isStartApp flag
 * decides whether a server reply is shown as a dialog here or broadcast to the dashboard that is
 * already running.
 */
package com.ixnotix.walls;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.healper.DataUrls;
import com.android.objects.ResponceData;
import com.android.utils.AddUtils;
import com.android.utils.ChangeConstants;
import com.android.utils.Constant;
import com.android.utils.CustomExceptionHandler;
import com.android.utils.Debug;
import com.android.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.Date;

public class SplashActivity extends LocalBaseActivity {

    private String TAG = "SplashActivity";
    /**
     * Delay in milliseconds before startApp runs when the device is online at layout time; a
     * return with request code 111 reschedules it with a shorter 1000 ms delay instead.
     */
    private long splash_delay = 3000;
    /**
     * Created while the activity object is built on the main thread, so every posted Runnable runs
     * on the main looper; sharing this one instance is what lets removeCallbacks cancel a pending
     * checkConnection, startApp or showRateUsDialog.
     */
    Handler handler = new Handler();
    /**
     * Posted 2000 ms after onCreate on the first run or on the first launch of a new day; when
     * offline at that moment it does nothing, and the settings request is not retried until the
     * next launch.
     */
    Runnable checkConnection = new Runnable() {
        @Override
        public void run() {
            if (Utils.isInternetConnected(getActivity())) {
                UpdateAppData();
                LoadBothInterstitalAd();
            }
        }
    };
    /**
     * Starts as portrait and is overwritten in onCreate and onConfigurationChanged;
     * DisplayBaseonConfiguration reads it to set or clear the fullscreen window flag.
     */
    int screenOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Guards the cache check in initTab so that only the first layout pass runs it; later
     * configuration changes skip it.
     */
    boolean isinitInApp = false;
    /**
     * Set once the dashboard has been launched; after that, server replies are broadcast to the
     * dashboard after a delay instead of being shown as dialogs on this screen.
     */
    boolean isStartApp = false;
    /**
     * Holds only the rate-us dialog, so dismissAlertDialog can close it before a new one is built;
     * the alert field used elsewhere is a separate helper.
     */
    private AlertDialog materialDialog;
    /**
     * Runs after the splash delay and checks the connection again at fire time, because the
     * network can drop while the delay is pending.
     */
    public Runnable startApp = new Runnable() {
        @Override
        public void run() {
            try {
                // Closes any no-connection dialog left by initTab before either starting the
                // dashboard or showing that dialog again.
                alert.dismissAlertDialog();
            } catch (Exception e) {
                Debug.PrintException(e);
            }
            if (Utils.isInternetConnected(getActivity())) {
                // Resets the counter to zero and then increments it, so each launch through this
                // screen starts the shared counter afresh.
                Utils.setPref(getActivity(), "Common_Counter", 0);
                Utils.incrementCommonCounter(getActivity());
                // Must be set before the dashboard starts, because a server reply that arrives
                // later checks this flag to pick the broadcast path.
                isStartApp = true;
                Utils.getPref(getApplicationContext(), "rate_us_count", 0);
                Debug.e(TAG, "----Open 6:- " + Utils.getPref(getActivity(), "app_open_count", 0));
                Debug.e(TAG, "----Rate 6:- " + Utils.getPref(getActivity(), "rate_us_count", 0));
                Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
                // The dashboard is started for a result so that onActivityResult can close this
                // screen when the dashboard returns with request code 9824.
                startActivityForResult(intent, 9824);
                overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
            } else {
                // Offline at fire time: the dashboard is not opened, and the user is left with the
                // no-connection dialog.
                try {
                    alert.dismissAlertDialog();
                    alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        }
    };
    /**
     * Decides whether to show the rate prompt by comparing the stored open count with the
     * threshold that the server reply saved as rate_us_count.
     */
    Runnable showRateUsDialog = new Runnable() {

        @Override
        public void run() {
            Debug.e(TAG, "----Open 0:- " + Utils.getPref(getActivity(), "app_open_count", 0));
            Debug.e(TAG, "----Rate 0:- " + Utils.getPref(getActivity(), "rate_us_count", 0));
            int app_open_count = Utils.getPref(getActivity(), "app_open_count", 0);
            int rate_us_count = Utils.getPref(getActivity(), "rate_us_count", 0);
            // A stored value of -1 means the user already chose to rate, so the prompt never shows
            // again.
            if (rate_us_count == -1) {
                Debug.e(TAG, "----Open 1:- " + Utils.getPref(getActivity(), "app_open_count", 0));
                Debug.e(TAG, "----Rate 1:- " + Utils.getPref(getActivity(), "rate_us_count", 0));
                return;
            }
            if (Utils.isInternetConnected(getActivity())) {
                // Example: with rate_us_count 5 and a stored open count of 4, onCreate raises the
                // count to 5 before this posted Runnable runs, 5 >= 5 holds, and the dialog opens
                // and sets the count back to 0.
                if (app_open_count >= rate_us_count) {
                    Debug.e(TAG, "----Open 2:- " + Utils.getPref(getActivity(), "app_open_count", 0));
                    Debug.e(TAG, "----Rate 2:- " + Utils.getPref(getActivity(), "rate_us_count", 0));
                    rateusDialog();
                }
            }
        }
    };

    /**
     * Records whether this launch came with a notify_open extra; when the intent carries no extras
     * at all, the preference keeps its earlier value.
     */
    private void getIntentData() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (getIntent().hasExtra("notify_open")) {
                    Utils.setPref(getActivity(), "notification_open", 1);
                } else {
                    Utils.setPref(getActivity(), "notification_open", 0);
                }
            }
        }
    }

    /**
     * Sets up the launch: seeds first-run defaults, schedules the settings request and rate check,
     * stores device details, counts the open, fixes the orientation and then builds the layout,
     * which in turn schedules startApp.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Computes a SHA digest of each signing certificate and logs it in Base64; a lookup or
            // digest failure is only printed and does not stop the launch.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Debug.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty LAST_META_DATE means no server reply has ever succeeded, so local defaults are
        // written for every setting the reply would otherwise supply.
        if (Utils.getPref(getActivity(), "LAST_META_DATE", "").equals("")) {
            Utils.setPref(getActivity(), "APP_COLOR_THEME", "#424242");
            Utils.setPref(getActivity(), Constant.DISABLE_ACCOUNT, false);//false means account is enable
            Utils.setPref(getActivity(), Constant.DISABLE_AD, false);//false means ad is enable else disable
            Utils.setPref(getActivity(), "notification_open", 0);
            Utils.setPref(getActivity(), "show_ad_after_days", 0);
            Utils.setPref(getActivity(), "reload_ad_view", false);
            Utils.setPref(getActivity(), "google_ad_ratio", 100);
            Utils.setPref(getActivity(), "facebook_ad_ratio", 0);
            Utils.setPref(getActivity(), "rotate_data", true);
            Utils.setPref(getActivity(), "show_progress", true);
            Utils.setPref(getActivity(), "PROGRESS_DELAY", 1000);
            // The three position defaults are written only when the stored value is 0, so any
            // non-zero value already stored is kept.
            if (Utils.getPref(getActivity(), "interstitial_position", 0) == 0) {
                Utils.setPref(getActivity(), "interstitial_position", 7);
            }
            if (Utils.getPref(getActivity(), "direct_position", 0) == 0) {
                Utils.setPref(getActivity(), "direct_position", 5);
            }
            if (Utils.getPref(getActivity(), "rotate_position", 0) == 0) {
                Utils.setPref(getActivity(), "rotate_position", 3);
            }
            // Removing any pending copy before posting keeps at most one settings request
            // scheduled.
            handler.removeCallbacks(checkConnection);
            handler.postDelayed(checkConnection, 2000);
        } else {
            // The server's rate_us_count is stored by now, so the open count can be checked.
            handler.post(showRateUsDialog);
            // LAST_META_DATE is written in the dd-MM-yyyy pattern, so comparing it with today's
            // date in the same pattern matches exactly once per calendar day.
            if (!Utils.getPref(getActivity(), "LAST_META_DATE", "")
                    .equals(Utils.format(new Date().getTime(), "dd-MM-yyyy"))) {
                // Refresh the app meta data once a day
                handler.removeCallbacks(checkConnection);
                handler.postDelayed(checkConnection, 2000);
            }
        }

        // Must run on every launch, not only the first, because the notification flag describes
        // this particular launch.
        getIntentData();

        // Stores a text such as " (1080 X 1920 Dpi-420)" built from the display metrics, and
        // records the first-seen date only when none is stored yet.
        try {
            // Store the dimension and density of the device
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            String screeninfo = " (" + displayMetrics.widthPixels + " X " + displayMetrics.heightPixels + " Dpi-"
                    + displayMetrics.densityDpi + ")";
            Utils.setPref(getActivity(), "screen_information", screeninfo);
            if (Utils.getPref(getActivity(), "last_user_ad_update_date", "").length() == 0) {
                Utils.setPref(getApplicationContext(), "last_user_ad_update_date", Utils.format(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }

        try {
            // Store the dimension and density of the device
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            String screeninfo = " (" + displayMetrics.widthPixels + " X " + displayMetrics.heightPixels + " Dpi-"
                    + displayMetrics.densityDpi + ")";
            Utils.setPref(getActivity(), "screen_information", screeninfo);
            if (Utils.getPref(getActivity(), "last_user_ad_update_date", "").length() == 0) {
                Utils.setPref(getApplicationContext(), "last_user_ad_update_date", Utils.format(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        // Installs a process-wide handler for exceptions that no thread catches, passing this
        // activity as its context.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getActivity()));
        // except_ids is cleared on every launch, and any IDs saved in except_ids_temp are moved
        // into it once, with the temporary key emptied so they are not carried over twice.
        Utils.setPref(getActivity(), "except_ids", "");
        String except_ids_temp = Utils.getPref(getActivity(), "except_ids_temp", "");
        if (except_ids_temp.length() > 0) {
            Utils.setPref(getActivity(), "except_ids_temp", "");
            Utils.setPref(getActivity(), "except_ids", except_ids_temp);
        }

        try {
            // The cast assumes the application class is MyApplication; a failure is logged and the
            // launch continues.
            MyApplication app = (MyApplication) getActivity().getApplicationContext();
            app.checkSplashExpectIds();
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        // Directories are created only when storage access is already granted; otherwise this
        // launch does not create them.
        if (canReadWritePermission()) {
            Utils.CreateDir(getActivity(), false);
        }
        // Counts the open unless the user has already rated, which leaves the count frozen once
        // rate_us_count is -1.
        if (Utils.getPref(getActivity(), "rate_us_count", 0) != -1) {
            Debug.e(TAG, "----Open 5:- " + Utils.getPref(getActivity(), "app_open_count", 0));
            Debug.e(TAG, "----Rate 5:- " + Utils.getPref(getActivity(), "rate_us_count", 0));
            Utils.setPref(getActivity(), "app_open_count", Utils.getPref(getActivity(), "app_open_count", 0) + 1);
        }

        // The flag is written just before it is read, so the portrait branch is the one taken.
        Utils.setPref(getActivity(), "screen_orientation", true);// true means protait mode

        if (Utils.getPref(getActivity(), "screen_orientation", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Reads the actual orientation after the request above, so the first layout pass matches
        // the screen.
        screenOrientation = getScreenOrientation();
        DisplayBaseonConfiguration();
        checkForClearCache();
    }

    /**
     * Clears the image loader's disk and memory caches when more than seven days have passed since
     * the last clear, then stores today's date so the next check counts from now.
     */
    public void checkForClearCache() {
        String last_update = Utils.getPref(getApplicationContext(), "last_user_update", "01-01-2016");
        String current_update = Utils.format(new Date().getTime(), "dd-MM-yyyy");
        // Both dates are rewritten from dd-MM-yyyy to yyyy-MM-dd before the difference is taken;
        // for example, a clear nine days ago gives 9, which is more than 7, so the caches are
        // cleared.
        int day_different = Utils.getDayDifference(Utils.format(last_update, "dd-MM-yyyy", "yyyy-MM-dd")
                , Utils.format(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
        Debug.e(TAG, "last_update:" + last_update);
        Debug.e(TAG, "current_update:" + current_update);
        Debug.e(TAG, "day_different:" + day_different);
        if (day_different > 7) {
            try {
                ImageLoader imgLoader = ImageLoader.getInstance();
                if (imgLoader != null) {
                    imgLoader.clearDiskCache();
                    imgLoader.clearDiscCache();
                    imgLoader.clearMemoryCache();
                    // The date is stored only after the caches are cleared, so a failed clear is
                    // tried again on the next check.
                    Utils.setPref(getApplicationContext(), "last_user_update", Utils.format(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }
    }

    /**
     * Handles rotation without restarting the activity: it closes the helper dialog, records the
     * new orientation and rebuilds the layout, which reschedules startApp.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            alert.dismissAlertDialog();
        } catch (Exception e) {
            Debug.PrintException(e);
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        DisplayBaseonConfiguration();
    }

    /**
     * Reapplies the layout for the current orientation; fullscreen is used only in landscape, and
     * both branches inflate the same layout before initTab schedules the next step.
     */
    private void DisplayBaseonConfiguration() {
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_splash);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_splash);
        }
        initTab();
    }

    /**
     * Called after every layout pass: when online it reschedules startApp with the full splash
     * delay, so a rotation restarts the wait; when offline it only shows the no-connection dialog.
     */
    private void initTab() {
        if (!isinitInApp) {
            isinitInApp = true;
            checkForClearCache();
        }
        if (Utils.isInternetConnected(getActivity())) {
            startApplication(splash_delay);
        } else {
            try {
                Debug.e(TAG, "showNointernetSettingDialog");
                alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }
    }

    /**
     * Cancelling before posting keeps a single pending startApp, so repeated calls reset the delay
     * instead of opening the dashboard more than once.
     */
    private void startApplication(long delay) {
        Debug.e(TAG, "startApplication");
        handler.removeCallbacks(startApp);
        handler.postDelayed(startApp, delay);
    }

    /**
     * The dashboard returning with request 9824 closes this screen and passes 9824 on as its own
     * result; request 111 retries the start after one second.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            alert.dismissAlertDialog();
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        if (requestCode == 9824) {
            overridePendingTransition(R.anim.view_transition_fade_in, R.anim.view_transition_fade_out);
            setResult(9824);
            finish();
        } else {
            if (requestCode == 111) {
                startApplication(1000);
            }
        }
    }


    /**
     * Cancels the pending start so the dashboard does not open after the user has backed out of
     * the splash screen.
     */
    @Override
    public void onBackPressed() {
        try {
            handler.removeCallbacks(startApp);
        } catch (Exception ep) {
            Debug.PrintException(ep);
        }
        finish();
    }


    /**
     * Removes the pending start so startApp does not run against an activity that is being
     * destroyed.
     */
    @Override
    public void onDestroy() {
        Debug.e(TAG, "splash onDestroy");
        try {
            handler.removeCallbacks(startApp);
        } catch (Exception ep) {
            Debug.PrintException(ep);
        }
        super.onDestroy();

    }

    /**
     * Dismisses the rate dialog if it is visible, then cancels it and drops the reference; any
     * exception is logged so callers can call this at any time.
     */
    private void dismissAlertDialog() {
        try {
            if (materialDialog != null) {
                if (materialDialog.isShowing()) {
                    materialDialog.dismiss();
                }
                materialDialog.cancel();
                materialDialog = null;
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Shows the rate prompt. The open count is reset as soon as the prompt opens, so counting
     * restarts even when the user ignores it, while the listeners below decide whether it stays
     * reset or freezes at -1.
     */
    public void rateusDialog() {
        try {
            dismissAlertDialog();
            Utils.setPref(getActivity(), "app_open_count", 0);
            String title = String.format(getString(R.string.rate_us_title), getString(R.string.app_name));
            // The second placeholder in the description is filled with a fixed store name instead
            // of a string resource.
            String content = String.format(getString(R.string.rate_us_desc), getString(R.string.app_name), "Amazon App Store");
            AlertDialog.Builder builder = new AlertDialog.Builder(Utils.GetDialogContext(getActivity()));
            builder.setTitle(title);
            builder.setMessage(content);
            builder.setCancelable(true);
            builder.setPositiveButton(Html.fromHtml("<b>" + getString(R.string.btn_rate_us) + "</b>")
                    , new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // -1 keeps the dismiss listeners from resetting the counter,
                                // and rate_us_count -1 stops later prompts.
                                Utils.setPref(getActivity(), "app_open_count", -1);
                                Utils.setPref(getActivity(), "rate_us_count", -1);
                                ChangeConstants.openMarketLink(getActivity());
                            } catch (Exception e) {
                                Debug.PrintException(e);
                            }
                        }
                    });
            // Remind later only restarts the open count; rate_us_count is kept, so the prompt
            // returns after the same number of opens.
            builder.setNegativeButton(R.string.btn_remind_later, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Utils.setPref(getActivity(), "app_open_count", 0);
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }
            });
            // Runs for every way the dialog closes, including buttons, back and an outside touch,
            // since it is cancelable; it restarts the count unless the rate button has frozen it
            // at -1.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (Utils.getPref(getActivity(), "app_open_count", 0) != -1) {
                        Utils.setPref(getActivity(), "app_open_count", 0);
                    }
                }
            });
            // The same -1 guard as the dismiss listener, for closes caused by cancelling the
            // dialog.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (Utils.getPref(getActivity(), "app_open_count", 0) != -1) {
                        Utils.setPref(getActivity(), "app_open_count", 0);
                    }
                }
            });
            materialDialog = builder.create();
            materialDialog.show();
            // The buttons exist only after show(), so their colours are set afterwards; a theme
            // string that Color.parseColor rejects throws, and the catch below logs it.
            int color = Color.parseColor(Utils.getPref(getActivity(), "APP_COLOR_THEME", "#424242"));
            materialDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);

            materialDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.lite));
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Posts the settings request only when online, with a 60-second timeout, redirects enabled and
     * the stored User_Agent; the reply is handled asynchronously by
     * MyUpdateAppDataResponseHandler.
     */
    public void UpdateAppData() {
        if (Utils.isInternetConnected(getActivity())) {
            try {
                RequestParams params = DataUrls.getawstart(getActivity());
                final AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(60000);
                client.setEnableRedirects(true);
                client.setUserAgent(Utils.getPref(getActivity(), "User_Agent", ""));
                client.post(getActivity(), DataUrls.getUrlAwstart(getActivity()), params, new MyUpdateAppDataResponseHandler());
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }
    }

    /**
     * Turns the settings reply into stored preferences and static ad IDs; status 1 or 2 applies
     * the values, status 3 marks the account disabled, and any other status is ignored.
     */
    private class MyUpdateAppDataResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                // The date is stored before the body is read, so even an empty or unparseable
                // reply stops further requests until the next calendar day.
                Utils.setPref(getApplicationContext(), "LAST_META_DATE", Utils.format(new Date().getTime(), "dd-MM-yyyy"));
                String responce = new String(response, "UTF-8");
                if (responce.length() > 0) {
                    Debug.e(TAG, "UpdateAppData response:" + responce);
                    Utils.setPref(getActivity(), "notification_generate_count", 0);
                    Type type = new TypeToken<ResponceData>() {
                    }.getType();
                    Gson gson = new Gson();
                    ResponceData responceData = gson.fromJson(responce, type);
                    // Only status 1 or 2 stores the raw reply under UPDATEAPPDATA and applies its
                    // values.
                    if (responceData != null && (responceData.statuscode == 1 || responceData.statuscode == 2)) {
                        Utils.setPref(getActivity(), "UPDATEAPPDATA", responce);

                        // Any status 1 or 2 reply re-enables the account, which clears a flag that
                        // an earlier status 3 reply set.
                        Utils.setPref(getActivity(), Constant.DISABLE_ACCOUNT, false);//false means account is enable

                        if (responceData.disabled_ad == 1) {
                            Utils.setPref(getActivity(), Constant.DISABLE_AD, true);//true means ad is disable
                        } else {
                            Utils.setPref(getActivity(), Constant.DISABLE_AD, false);//false means ad is enable else disable
                        }
                        Debug.e(TAG, "IsAdViewDisabled Call:" + Utils.IsAdViewDisabled(getActivity()));
                        if (responceData.meta_values != null) {
                            // The ad ratios are read from ad_ratio without a null check; if it is
                            // missing, the exception is logged by the outer catch and the fields
                            // after it are not applied.
                            Utils.setPref(getActivity(), "google_ad_ratio", responceData.meta_values.ad_ratio.google_ad_ratio);
                            Utils.setPref(getActivity(), "facebook_ad_ratio", responceData.meta_values.ad_ratio.facebook_ad_ratio);
                            // The server threshold is stored only while the user has not rated, so
                            // a stored -1 is never overwritten.
                            if (Utils.getPref(getActivity(), "rate_us_count", 0) != -1) {
                                Debug.e(TAG, "----Open 4:- " + Utils.getPref(getActivity(), "app_open_count", 0));
                                Debug.e(TAG, "----Rate 4:- " + Utils.getPref(getActivity(), "rate_us_count", 0));
                                Utils.setPref(getActivity(), "rate_us_count", responceData.meta_values.rate_us_count);
                            }

                            Utils.setPref(getActivity(), "PROGRESS_DELAY", responceData.meta_values.progress_delay);
                            Debug.e(TAG, "PROGRESS_DELAY:- " + Utils.getPref(getActivity(), "PROGRESS_DELAY", 1000));
                            // The mapping is inverted here: a server value of 1 stores false for
                            // rotate_data, and any other value stores true.
                            if (responceData.meta_values.rotate_data == 1) {
                                Utils.setPref(getActivity(), "rotate_data", false);
                            } else {
                                Utils.setPref(getActivity(), "rotate_data", true);
                            }
                            if (responceData.meta_values.show_progress == 1) {
                                Utils.setPref(getActivity(), "show_progress", true);
                            } else {
                                Utils.setPref(getActivity(), "show_progress", false);
                            }
                            // Any value other than 1 stores false and immediately starts loading
                            // an ad through AddUtils.
                            if (responceData.meta_values.reload_ad_view == 1) {
                                Utils.setPref(getActivity(), "reload_ad_view", true);
                            } else {
                                Utils.setPref(getActivity(), "reload_ad_view", false);
                                AddUtils.loadAdd(getActivity());
                            }

                            // Each position arrives as text and is parsed to an int, with a
                            // default when it is missing or empty; a non-numeric value throws
                            // NumberFormatException, which skips every later field.
                            if (responceData.meta_values.interstitial_position != null &&
                                    responceData.meta_values.interstitial_position.length() > 0) {
                                Utils.setPref(getActivity(), "interstitial_position", Integer.parseInt(responceData.meta_values.interstitial_position));
                            } else {
                                Utils.setPref(getActivity(), "interstitial_position", 7);
                            }

                            if (responceData.meta_values.direct_position != null &&
                                    responceData.meta_values.direct_position.length() > 0) {
                                Utils.setPref(getActivity(), "direct_position", Integer.parseInt(responceData.meta_values.direct_position));
                            } else {
                                Utils.setPref(getActivity(), "direct_position", 5);
                            }

                            if (responceData.meta_values.rotate_position != null &&
                                    responceData.meta_values.rotate_position.length() > 0) {
                                Utils.setPref(getActivity(), "rotate_position", Integer.parseInt(responceData.meta_values.rotate_position));
                            } else {
                                Utils.setPref(getActivity(), "rotate_position", 3);
                            }

                            if (responceData.meta_values.show_ad_after_days != null &&
                                    responceData.meta_values.show_ad_after_days.length() > 0) {
                                Utils.setPref(getActivity(), "show_ad_after_days", Integer.parseInt(responceData.meta_values.show_ad_after_days));
                            } else {
                                Utils.setPref(getActivity(), "show_ad_after_days", 0);
                            }

                            // Modes 1 and 2 both request an update, but only when the server's
                            // version code is higher than the installed one.
                            if ((responceData.meta_values.update_app == 1 || responceData.meta_values.update_app == 2)) {
                                if (responceData.meta_values.current_version_code > Utils.getAppVersionCode(getActivity())) {
                                    if (isStartApp) {
                                        try {
                                            // Sends the raw reply to the running dashboard as a
                                            // local broadcast after 4000 ms, under the action and
                                            // extra key built from the package name.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Debug.e(TAG, "UpdateAppData Call:" + responce);
                                                        final Bundle bundle = new Bundle();
                                                        bundle.putString(getActivity().getPackageName() + ".SPLASH_DATA", responce);
                                                        Intent intent = new Intent();
                                                        intent.setAction(getActivity().getPackageName() + ".UPDATE_ACTION");
                                                        intent.putExtras(bundle);
                                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, 4000);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // The dashboard has not started yet, so the update dialog
                                        // is shown here and the flag records that it was shown.
                                        Utils.setPref(getActivity(), "isshowupdateDialog", true);
                                        alert.updateAPKDialog(getActivity(), responceData.meta_values.update_app, responceData.meta_values.update_url);
                                    }
                                }
                            }
                            // Only non-empty IDs replace the stored value and the static field in
                            // ChangeConstants, so an empty entry keeps the ID already in use.
                            if (!responceData.meta_values.admob_ad_id.banner.equals("")) {
                                Utils.setPref(getActivity(), Constant.addUnitBannerId, responceData.meta_values.admob_ad_id.banner);
                                ChangeConstants.addUnitBannerId = responceData.meta_values.admob_ad_id.banner;
                            }
                            if (!responceData.meta_values.fb_ad_id.banner.equals("")) {
                                Utils.setPref(getActivity(), Constant.addUnitFbBannerId, responceData.meta_values.fb_ad_id.banner);
                                ChangeConstants.addUnitFbBannerId = responceData.meta_values.fb_ad_id.banner;
                            }
                            if (!responceData.meta_values.admob_ad_id.interstitial.equals("")) {
                                Utils.setPref(getActivity(), Constant.addUnitInterstitialId, responceData.meta_values.admob_ad_id.interstitial);
                                ChangeConstants.addUnitInterstitialId = responceData.meta_values.admob_ad_id.interstitial;
                            }
                            if (!responceData.meta_values.fb_ad_id.interstitial.equals("")) {
                                Utils.setPref(getActivity(), Constant.addUnitFbInterstitialId, responceData.meta_values.fb_ad_id.interstitial);
                                ChangeConstants.addUnitFbInterstitialId = responceData.meta_values.fb_ad_id.interstitial;
                            }
                            Debug.e(TAG, "onSuccess: " + ChangeConstants.FbNativeAd);
                            if (!responceData.meta_values.fb_ad_id.nativefb.equals("")) {
                                Utils.setPref(getActivity(), Constant.FbNativeAd, responceData.meta_values.fb_ad_id.nativefb);
                                ChangeConstants.FbNativeAd = responceData.meta_values.fb_ad_id.nativefb;
                            }
                        }
                    } else if (responceData != null && responceData.statuscode == 3) {
                        // Status 3 disables the account and cancels the pending rate prompt and
                        // settings check, so neither runs after this reply.
                        Utils.setPref(getActivity(), Constant.DISABLE_ACCOUNT, true);
                        handler.removeCallbacks(showRateUsDialog);
                        handler.removeCallbacks(checkConnection);
                        if (isStartApp) {
                            try {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Debug.e(TAG, "UpdateAppData Call:" + responce);
                                            final Bundle bundle = new Bundle();
                                            bundle.putString(getActivity().getPackageName() + ".SPLASH_DATA", responce);
                                            Intent intent = new Intent();
                                            intent.setAction(getActivity().getPackageName() + ".UPDATE_ACTION");
                                            intent.putExtras(bundle);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 4000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // When the dashboard has not started yet, the no-service message is
                            // shown on this screen instead of being broadcast.
                            alert.showAlertDialog(getActivity(), getString(R.string.no_service_available), false, true);
                        }
                    }
                }
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * A failed request is only logged and LAST_META_DATE stays unchanged, so the next launch
         * posts the request again.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            Debug.e(TAG, "error:" + error.getMessage());
        }
    }

}
