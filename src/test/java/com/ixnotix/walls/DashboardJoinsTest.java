/*
 * Checks the dashboard's links to its surroundings: the About us screen, update and account
 * notices that arrive by local broadcast or through the splash, the back-button exit dialog with
 * its ad area, the drawer's list of other apps, and the image quality setting. Tests build
 * activities with Robolectric and drive them through menu clicks, dialog buttons and main-looper
 * idling. They read results back from started intents, shown dialogs, preferences and the image
 * loader's disk cache. latest, message and custom pick apart the most recent AlertDialog, so each
 * test must look them up after the dialog it means has been shown.
 */
package com.ixnotix.walls;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.customviews.CRadioButton;
import com.android.objects.MoreApps;
import com.android.utils.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Calendar;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the dashboard joins: About us, the splash's notices by broadcast, the exit dialog, the
 * drawer's other apps and the image quality setting.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardJoinsTest extends WallsTestBase {

    private static DashboardActivity dashboard() {
        // Built without an intent, so the dashboard starts as if launched directly rather than
        // from the splash.
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** The latest AlertDialog shown (the page loads show a plain progress dialog as well). */
    private static AlertDialog latest() {
        AlertDialog latest = null;
        // Walks the dialogs in the order they were shown, keeping the last AlertDialog and
        // skipping other dialogs; the result is null if none has been shown.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            latest = dialog instanceof AlertDialog ? (AlertDialog) dialog : latest;
        }
        return latest;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static View custom(AlertDialog dialog) {
        // Returns the first child of the appcompat custom panel, which is the view the dialog was
        // given as its content.
        return ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The splash's broadcast, carrying the meta answer the stand-in gives. */
    private void broadcast() throws Exception {
        // Reads back the meta.json that meta(...) wrote and sends its text under package-prefixed
        // action and extra keys.
        String meta = new String(Files.readAllBytes(new File(serverFolder, "meta.json").toPath()), "UTF-8");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(app.getPackageName() + ".UPDATE_ACTION")
                .putExtra(app.getPackageName() + ".SPLASH_DATA", meta));
        // LocalBroadcastManager delivers through a handler on the main looper, so idling is needed
        // before the receiver has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutUsShowsVersionCopyrightAndLinks() {
        DashboardActivity dashboard = dashboard();
        shadowOf(dashboard).clickMenuItem(R.id.menu_about);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), intent.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        assertEquals("Version 1.6", text(about, R.id.txt_version));
        assertEquals(app.getString(R.string.txt_copyright_dynsmic, "" + Calendar.getInstance().get(Calendar.YEAR)), text(about, R.id.txt_copyright));
        about.findViewById(R.id.txt_company).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(app.getString(R.string.support_website), web.getDataString());
        about.findViewById(R.id.txt_support_address).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{app.getString(R.string.support_address)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void aboutUsPrefersGmailAndKeepsLinksInLandscape() {
        // Two apps are made to answer a plain-text send; the test expects the
        // com.google.android.gm entry to be chosen over the other.
        for (String pkg : new String[]{"com.google.android.gm", "com.other.mail"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Compose";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        Configuration landscape = new Configuration(about.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The landscape change is delivered directly; the window must turn fullscreen and keep its
        // texts and links.
        about.onConfigurationChanged(landscape);
        assertTrue((about.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("Version 1.6", text(about, R.id.txt_version));
        about.findViewById(R.id.txt_support_address).performClick();
        assertEquals("com.google.android.gm.Compose", shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateOfferFromSplashReachesOpenDashboard() throws Exception {
        meta(1, 2, 11, 5);
        // Offline at launch, back from Settings at once: the dashboard opens 1 s later, before
        // the splash's meta request (2 s after its start) is answered.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The connected network is kept so it can be restored once the splash has opened Settings.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The positive button of the offline dialog opens Settings, whose started intent is then
        // answered as if the user came back.
        click(latest(), BUTTON_POSITIVE);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // The 1.1 s wait covers the 1 s delay named above but stays short of the splash's meta
        // request.
        run(1100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        waitFor(() -> latest() != null && latest().isShowing() && message(latest()).equals(app.getString(R.string.app_update_msg)));
        click(latest(), BUTTON_POSITIVE);
        // Accepting the update opens the store page for this package and also finishes the
        // dashboard.
        assertEquals("amzn://apps/android?p=" + app.getPackageName(), shadowOf(dashboard).getNextStartedActivity().getDataString());
        assertTrue(dashboard.isFinishing());
    }

    /** Launches from the splash; its meta request is answered before the dashboard opens. */
    private DashboardActivity fromSplash() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        run(3100);
        return Robolectric.buildActivity(DashboardActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    @Test
    public void updateOfferOnTheSplashIsOfferedAgainByTheDashboard() throws Exception {
        meta(1, 2, 11, 5);
        DashboardActivity dashboard = fromSplash();
        waitFor(() -> latest() != null && latest().isShowing() && message(latest()).equals(app.getString(R.string.app_update_msg)));
        // Declining this offer on the dashboard also finishes it.
        click(latest(), BUTTON_NEGATIVE);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void accountStateFromMetaHoldsOnTheImagePages() throws Exception {
        images(3);
        meta(3, 0, 10, 5);
        DashboardActivity disabled = fromSplash();
        waitFor(() -> latest() != null && latest().isShowing() && message(latest()).equals(app.getString(R.string.no_service_available)));
        // The grid never loads while this notice stands, so the first cell has no tag.
        assertNull(disabled.findViewById(R.id.image01).getTag());
        click(latest(), BUTTON_POSITIVE);
        assertTrue(disabled.isFinishing());

        // The next day the account is back with ads off: they stay off past the first page.
        Utils.setPref(app, "LAST_META_DATE", "");
        meta(1, 0, 10, 5);
        // Rewrites the served meta so that disabled_ad goes from 0 to 1, keeping the rest of the
        // answer.
        write("meta.json", new String(Files.readAllBytes(new File(serverFolder, "meta.json").toPath()), "UTF-8")
                .replace("\"disabled_ad\":0", "\"disabled_ad\":1"));
        DashboardActivity dashboard = fromSplash();
        waitFor(() -> dashboard.findViewById(R.id.image01).getTag() != null);
        dashboard.onBackPressed();
        // The exit dialog's ad area stays hidden even after the first page has loaded.
        assertEquals(View.GONE, custom(latest()).getVisibility());
    }

    @Test
    public void offersThatAreNotNewerShowNothingAndOnlyForcedOnesClose() throws Exception {
        DashboardActivity dashboard = dashboard();
        // The first answer brings no dialog; the second offer opens the store without finishing;
        // the third finishes the dashboard even when declined.
        meta(1, 2, 10, 5);
        broadcast();
        assertNull(latest());
        meta(1, 1, 11, 5);
        broadcast();
        click(latest(), BUTTON_POSITIVE);
        assertEquals("amzn://apps/android?p=" + app.getPackageName(), shadowOf(dashboard).getNextStartedActivity().getDataString());
        assertFalse(dashboard.isFinishing());
        meta(1, 2, 11, 5);
        broadcast();
        click(latest(), BUTTON_NEGATIVE);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void disabledAccountNoticeClosesDashboard() throws Exception {
        DashboardActivity dashboard = dashboard();
        meta(3, 0, 10, 5);
        broadcast();
        assertEquals(app.getString(R.string.no_service_available), message(latest()));
        click(latest(), BUTTON_POSITIVE);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void backAsksWithExitAdAndOnlyYesCloses() {
        DashboardActivity dashboard = dashboard();
        dashboard.onBackPressed();
        AlertDialog dialog = latest();
        assertEquals(app.getString(R.string.exit_msg), message(dialog));
        // The exit dialog's custom view is the ad area, with the Google banner as its first child.
        LinearLayout area = (LinearLayout) custom(dialog);
        assertEquals(View.VISIBLE, area.getVisibility());
        assertTrue(area.getChildAt(0) instanceof AdView);
        click(dialog, BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        click(latest(), BUTTON_POSITIVE);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void facebookExitAdShows() {
        // A Google ratio of 0 and a Facebook ratio of 100 steer the exit ad to Facebook.
        Utils.setPref(app, "google_ad_ratio", 0);
        Utils.setPref(app, "facebook_ad_ratio", 100);
        dashboard().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout area = (LinearLayout) custom(latest());
        assertEquals(View.VISIBLE, area.getVisibility());
        assertEquals(1, area.getChildCount());
    }

    @Test
    public void exitAdFallsBackOnceWhenBothNetworksFail() {
        dashboard().onBackPressed();
        LinearLayout area = (LinearLayout) custom(latest());
        AdListener google = ReflectionHelpers.getField(area.getChildAt(0), "listener");
        // The listener is an inner-class instance, so its synthetic this$0 field leads to the
        // enclosing exit dialog, whose nativeAd field holds the Facebook ad.
        LocalBaseExitDialog exit = ReflectionHelpers.getField(google, "this$0");
        google.onAdFailedToLoad(3);
        Ad facebook = ReflectionHelpers.getField(exit, "nativeAd");
        ((NativeAdListener) ReflectionHelpers.getField(facebook, "listener")).onError(facebook, new AdError("no fill"));
        shadowOf(Looper.getMainLooper()).idle();
        // Once both networks have failed, the area is hidden rather than retried.
        assertEquals(View.GONE, area.getVisibility());
    }

    @Test
    public void exitAdStaysHiddenWhenAdsAreOffAndEmptyOffline() {
        Utils.setPref(app, "DISABLE_AD", true);
        DashboardActivity dashboard = dashboard();
        dashboard.onBackPressed();
        LinearLayout area = (LinearLayout) custom(latest());
        assertEquals(View.GONE, area.getVisibility());
        // With no active network, a new exit dialog's ad area gets no children at all.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        dashboard.onBackPressed();
        assertEquals(0, ((LinearLayout) custom(latest())).getChildCount());
    }

    @Test
    public void drawerListsServerAppsAndOpensStorePage() throws Exception {
        DashboardActivity dashboard = dashboard();
        ListView list = dashboard.findViewById(R.id.drawer_list);
        // The adapter fills asynchronously from the server's list, so the test waits for both
        // entries.
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        assertEquals("First App", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Second App", ((TextView) list.getChildAt(1)).getText().toString());
        MoreApps apps = new MoreApps();
        apps.appDatas.add((MoreApps.AppData) list.getAdapter().getItem(1));
        // writeObject throws NotSerializableException if AppData or its fields cannot be
        // serialized, so this line checks that a clicked item can be stored inside MoreApps.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(apps);
        shadowOf(list).performItemClick(1);
        Intent store = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("amzn://apps/android?p=com.example.two", store.getDataString());
    }

    @Test
    public void withoutStoreAppTheStorePageOpensInBrowser() throws Exception {
        String web = "https://www.amazon.com/gp/mas/dl/android?p=com.example.one";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "com.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checkActivities on, starting an intent that nothing resolves throws, so the
        // store-scheme link fails and the dashboard must fall back to the web address that the
        // browser resolves.
        shadowOf(app).checkActivities(true);
        DashboardActivity dashboard = dashboard();
        ListView list = dashboard.findViewById(R.id.drawer_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        assertEquals(web, shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    private boolean asked(String query) {
        // A disk-cache hit for the URL with that query shows that the grid requested the image at
        // that size.
        return DiskCacheUtils.findInCache(server.baseUrl() + "images/wall01.png" + query, ImageLoader.getInstance().getDiskCache()) != null;
    }

    @Test
    public void imageQualityChoiceIsStoredAndTheGridAsksThatSize() throws Exception {
        images(3);
        DashboardActivity dashboard = dashboard();
        // Before any choice, the grid asks for a height of 720.
        waitFor(() -> asked("?height=720"));
        shadowOf(dashboard).clickMenuItem(R.id.menu_image_quality);
        AlertDialog dialog = latest();
        RadioGroup group = (RadioGroup) custom(dialog);
        // There are three choices with the first checked; tapping the second stores 1280, closes
        // the dialog and makes the grid ask for that height.
        assertEquals(3, group.getChildCount());
        assertTrue(group.getChildAt(1) instanceof CRadioButton);
        assertTrue(((CRadioButton) group.getChildAt(0)).isChecked());
        group.getChildAt(1).performClick();
        assertEquals(1280, Utils.getPref(app, "image_quality_frequency", -1));
        assertFalse(dialog.isShowing());
        waitFor(() -> asked("?height=1280"));
    }

    @Test
    public void originalQualityIsPrecheckedAndAskedUnscaled() throws Exception {
        images(3);
        Utils.setPref(app, "image_quality_frequency", 0);
        DashboardActivity dashboard = dashboard();
        // With 0 stored, the image URL is asked with no query at all.
        waitFor(() -> asked(""));
        shadowOf(dashboard).clickMenuItem(R.id.menu_image_quality);
        RadioGroup group = (RadioGroup) custom(latest());
        assertEquals(3, group.getCheckedRadioButtonId());
        click(latest(), BUTTON_NEGATIVE);
        // Cancelling the dialog leaves the stored 0 unchanged.
        assertEquals(0, Utils.getPref(app, "image_quality_frequency", -1));
    }
}
