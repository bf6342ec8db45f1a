/*
 * Drives the dashboard under Robolectric to check its ad behaviour: the banner placed in adLayout,
 * its hiding as pages change, the preferences that keep ads off, and the interstitial shown before
 * the image viewer. Each test stores preferences with Utils.setPref before building the dashboard,
 * because the activity reads them while it sets up. Time is then advanced with run and waitFor
 * from WallsTestBase, and counters are read back through pref. The dashboard helper must run
 * before page, failBanner or any adLayout check, since it fills both fields they use.
 */
package com.ixnotix.walls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.android.utils.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads through the stand-ins: the dashboard's banner, its hide/show rotation, the rules that keep
 * ads off, and the interstitial paced by the counters before a viewer opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends WallsTestBase {

    /**
     * Both fields are replaced on each dashboard call, so a test that builds twice checks the
     * second activity's layout from then on.
     */
    private DashboardActivity dashboard;
    private LinearLayout adLayout;

    private void dashboard(Intent intent) {
        // setup runs the full create, start and resume lifecycle, so the banner logic has already
        // started when the fields are read; most tests pass a null intent, and one passes the
        // intent the splash started.
        dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        adLayout = dashboard.findViewById(R.id.adLayout);
    }

    private void page(int id) {
        dashboard.findViewById(id).performClick();
    }

    private int pref(String key) {
        // The -1 default tells an unset key apart from a stored 0; the disabled-ads test relies on
        // this to show that processAd never wrote the counter.
        return Utils.getPref(app, key, -1);
    }

    /** The network reports that the ad view in the banner area failed to load. */
    private void failBanner() throws Exception {
        View view = adLayout.getChildAt(0);
        // The private field named listener is looked up on the child's runtime class, so the same
        // code reaches either network's view at index 0; getDeclaredField throws
        // NoSuchFieldException if that class does not declare the field itself.
        Field field = view.getClass().getDeclaredField("listener");
        field.setAccessible(true);
        // The branch picks the listener type and failure callback that match whichever network's
        // view is in the banner.
        if (view instanceof AdView) {
            ((AdListener) field.get(view)).onAdFailedToLoad(3);
        } else {
            ((com.facebook.ads.AdListener) field.get(view)).onError((Ad) view, new AdError("no fill"));
        }
    }

    @Test
    public void dashboardFromSplashShowsSharedBanner() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Advances 3.1 s so that the splash has started its next activity before the dashboard is
        // built from that intent.
        run(3100);
        dashboard(shadowOf(splash).getNextStartedActivity());
        waitFor(() -> adLayout.getChildCount() == 1 && adLayout.getVisibility() == View.VISIBLE);
        // assertSame checks identity: the banner must be the application's shared mAdView, not a
        // new view.
        assertSame(((MyApplication) app).mAdView, adLayout.getChildAt(0));
    }

    @Test
    public void aFailedSharedBannerTurnsToNetworkBannersWithOneFallback() throws Exception {
        dashboard(null);
        waitFor(() -> adLayout.getChildCount() == 1 && adLayout.getVisibility() == View.VISIBLE);
        failBanner();
        // Once the shared banner fails, reload_ad_view is stored, and the next dashboard is
        // expected to build its own banner instead.
        assertTrue(Utils.getPref(app, "reload_ad_view", false));
        dashboard(null);
        run(1600);
        View google = adLayout.getChildAt(0);
        assertTrue(google instanceof AdView);
        // A second Google view, distinct from the shared one, shows that the reload flag was
        // obeyed.
        assertNotSame(((MyApplication) app).mAdView, google);
        failBanner();
        View facebook = adLayout.getChildAt(0);
        assertTrue(facebook instanceof com.facebook.ads.AdView);
        failBanner();
        // After the Facebook view fails as well, it is still in place 100 ms later, so the
        // fallback happens once and does not cycle back.
        run(100);
        assertSame(facebook, adLayout.getChildAt(0));
    }

    @Test
    public void bannerHidesEveryRotatePositionPageChangesUnlessRotationIsStopped() throws Exception {
        images(13);
        // With rotate_position 2 the first page change leaves the banner visible and the second
        // hides it and resets rotate_ad_counter to 0; 3 s later it is visible again.
        Utils.setPref(app, "rotate_position", 2);
        Utils.setPref(app, "rotate_data", false);
        dashboard(null);
        waitFor(() -> adLayout.getChildCount() == 1 && adLayout.getVisibility() == View.VISIBLE);
        page(R.id.frm_next);
        run(100);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        page(R.id.frm_previous);
        run(100);
        assertEquals(View.GONE, adLayout.getVisibility());
        assertEquals(0, pref("rotate_ad_counter"));
        run(3000);
        assertEquals(View.VISIBLE, adLayout.getVisibility());

        // With rotate_data set to true, the same two page changes keep the banner visible, while
        // the counter still reads 0.
        Utils.setPref(app, "rotate_data", true);
        page(R.id.frm_next);
        page(R.id.frm_previous);
        run(100);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        assertEquals(0, pref("rotate_ad_counter"));
    }

    @Test
    public void noAdsWhileDisabledOrBeforeTheWaitingDaysHavePassed() throws Exception {
        // A one-element row names a flag to set to true; the two-element row is the waiting-days
        // case. In both, off[0] doubles as the assertion message.
        String[][] cases = {{"DISABLE_AD"}, {"DISABLE_ACCOUNT"}, {"show_ad_after_days", "2"}};
        for (String[] off : cases) {
            Utils.setPref(app, "DISABLE_AD", false);
            Utils.setPref(app, "DISABLE_ACCOUNT", false);
            // Every pass restores the baseline, with ads on, a 3-day wait and a last update 3 days
            // ago, so no case leaks into the next.
            Utils.setPref(app, "show_ad_after_days", 3);
            Utils.setPref(app, "last_user_ad_update_date", Utils.format(new Date().getTime() - TimeUnit.DAYS.toMillis(3), "dd-MM-yyyy"));
            if (off.length == 1) {
                Utils.setPref(app, off[0], true);
            } else {
                // Only 2 days have passed against the 3 required, so this case is blocked by the
                // date alone.
                Utils.setPref(app, "last_user_ad_update_date", Utils.format(new Date().getTime() - TimeUnit.DAYS.toMillis(2), "dd-MM-yyyy"));
            }
            dashboard(null);
            run(3500);
            assertEquals(off[0], View.GONE, adLayout.getVisibility());
            assertEquals(off[0], 0, adLayout.getChildCount());
            // Calling processAd directly must leave ad_counter_progress unset, which pref reports
            // as -1.
            dashboard.processAd();
            assertEquals(off[0], -1, pref("ad_counter_progress"));
        }
        // After the loop the flags are false and the wait is 3 days; moving the date back to 3
        // days ago shows that the banner then appears.
        Utils.setPref(app, "last_user_ad_update_date", Utils.format(new Date().getTime() - TimeUnit.DAYS.toMillis(3), "dd-MM-yyyy"));
        dashboard(null);
        waitFor(() -> adLayout.getChildCount() == 1 && adLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void interstitialShowsBeforeViewerOnceCounterReachesDirectPosition() throws Exception {
        images(13);
        Utils.setPref(app, "direct_position", 2);
        dashboard(null);
        // A tag on the first grid cell marks that the images have loaded and the cell can be
        // clicked.
        waitFor(() -> dashboard.findViewById(R.id.image01).getTag() != null);
        // Below direct_position: the viewer opens at once.
        dashboard.findViewById(R.id.image01).performClick();
        assertEquals(ImageDetailsActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        page(R.id.frm_next);
        page(R.id.frm_previous);
        // After that first click and two page changes, the counter equals direct_position.
        assertEquals(2, pref("ad_counter_progress"));
        // Reached: the interstitial first, the viewer when it closes.
        dashboard.findViewById(R.id.image01).performClick();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        // Idling the main looper lets the interstitial run its course; only then is the viewer
        // started and the counter reset to 0.
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(dashboard).getNextStartedActivity();
        assertNotNull(viewer);
        assertEquals(0, pref("ad_counter_progress"));
        // The banner, cleared while the viewer is open, comes back on return.
        assertEquals(0, adLayout.getChildCount());
        // receiveResult simulates returning from the viewer, which should bring the banner back.
        shadowOf(dashboard).receiveResult(viewer, Activity.RESULT_CANCELED, null);
        waitFor(() -> adLayout.getChildCount() == 1 && adLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void withShowProgressTheInterstitialWaitsBehindAProgressDialog() throws Exception {
        images(3);
        Utils.setPref(app, "direct_position", 1);
        // Storing the counter at 1 with direct_position 1 means the very first click reaches the
        // interstitial.
        Utils.setPref(app, "ad_counter_progress", 1);
        Utils.setPref(app, "show_progress", true);
        Utils.setPref(app, "PROGRESS_DELAY", 500);
        dashboard(null);
        waitFor(() -> dashboard.findViewById(R.id.image01).getTag() != null);
        dashboard.findViewById(R.id.image01).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // With PROGRESS_DELAY 500, nothing has started at 400 ms; by 600 ms the dialog is closed
        // and the interstitial has led on to the viewer.
        run(400);
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        run(200);
        assertFalse(progress.isShowing());
        assertNotNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(0, pref("ad_counter_progress"));
    }
}
