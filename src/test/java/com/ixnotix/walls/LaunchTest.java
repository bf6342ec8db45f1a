/*
 * Drives SplashActivity through Robolectric against the local server WallsTestBase starts, whose
 * meta answer each test may rewrite with meta() before building the splash. Time passes only
 * through run(), which advances the main looper in 50 ms steps. Each test then checks the prefs
 * kept by Utils, the latest dialog from ShadowDialog, or the next activity started. Other tests
 * change the network state or the open-count prefs instead.
 */
package com.ixnotix.walls;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch: the splash's meta refresh, its dialogs, and the dashboard after the splash delay.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends WallsTestBase {

    private Activity splash() {
        // setup() takes the activity through create, start and resume, so whatever the splash
        // shows during those steps is already up when this returns.
        return Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private static String message(AlertDialog dialog) {
        // AlertDialog puts its message text in the framework's android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstLaunchStoresMetaAndOpensDashboard() throws Exception {
        Activity splash = splash();
        // At 2500 ms the meta is stored but nothing has started; the dashboard appears after
        // another 600 ms, so the splash delay falls between 2500 and 3100 ms.
        run(2500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(Utils.format(new Date().getTime(), "dd-MM-yyyy"), Utils.getPref(app, "LAST_META_DATE", ""));
        // The server sends the positions as the strings "6", "4" and "2"; the prefs must hold them
        // as ints.
        assertEquals(6, Utils.getPref(app, "interstitial_position", 0));
        assertEquals(4, Utils.getPref(app, "direct_position", 0));
        assertEquals(2, Utils.getPref(app, "rotate_position", 0));
        assertEquals("admob-banner-t", Utils.getPref(app, "addUnitBannerId", ""));
        assertEquals(1, Utils.getPref(app, "app_open_count", 0));
        run(600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // Leaving the dashboard closes the splash too.
        shadowOf(splash).receiveResult(next, 9824, null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newerVersionOfferedBeforeTheDashboardShowsUpdateDialog() throws Exception {
        // Version 11 offered with is_update 1: the update dialog must be up by 2500 ms, before the
        // dashboard would start.
        meta(1, 1, 11, 5);
        splash();
        run(2500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.app_update_msg), message(dialog));
    }

    @Test
    public void sameVersionOfferedShowsNoDialog() throws Exception {
        // Version 10 with is_update 2 must bring no dialog of any kind within 2500 ms.
        meta(1, 2, 10, 5);
        splash();
        run(2500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void disabledAccountShowsNoServiceDialogThatCloses() throws Exception {
        // Status code 3 must leave Utils reporting the account disabled and show the no-service
        // dialog, whose positive button finishes the splash.
        meta(3, 0, 10, 5);
        Activity splash = splash();
        run(2500);
        assertTrue(Utils.IsAccountDisabled(app));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_service_available), message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineShowsConnectionDialogAndSettingsRelaunches() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A null active network reads as offline; the dialog is already showing when setup()
        // returns.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = splash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.connection_not_available), message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        // While the settings screen is open, the splash must not go on to the dashboard, even 4000
        // ms later.
        run(4000);
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // A RESULT_CANCELED return, with the network now up, still reruns the launch; the
        // dashboard then starts within 1100 ms.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        run(1100);
        assertEquals(DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineCancelCloses() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity splash = splash();
        click(((AlertDialog) ShadowDialog.getLatestDialog()), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void rateUsShowsOnceOpenCountReachesServerCount() throws Exception {
        // Today's date in the same dd-MM-yyyy form marks the meta as already stored today; each
        // run(100) stays far short of the 2500 ms a fresh fetch took.
        Utils.setPref(app, "LAST_META_DATE", Utils.format(new Date().getTime(), "dd-MM-yyyy"));
        Utils.setPref(app, "rate_us_count", 3);
        Utils.setPref(app, "app_open_count", 1);
        // With rate_us_count 3 and app_open_count 1, this launch counts 2 and shows nothing; the
        // next launch counts 3, reaches the server count and shows the dialog.
        splash();
        run(100);
        assertNull(ShadowDialog.getLatestDialog());

        Activity splash = splash();
        run(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format(app.getString(R.string.rate_us_title), app.getString(R.string.app_name)),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("amzn://apps/android?p=" + app.getPackageName(), store.getDataString());
        // Rated: no later launch asks again.
        for (int i = 0; i < 5; i++) {
            splash();
            run(100);
            // assertSame against the earlier dialog proves that no later launch showed any new
            // dialog.
            assertSame(dialog, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void rateUsRemindLaterRestartsTheCount() throws Exception {
        Utils.setPref(app, "LAST_META_DATE", Utils.format(new Date().getTime(), "dd-MM-yyyy"));
        Utils.setPref(app, "rate_us_count", 2);
        // An open count of 5, already past the rate-us count of 2, still shows the dialog on this
        // launch.
        Utils.setPref(app, "app_open_count", 5);
        splash();
        run(100);
        click(((AlertDialog) ShadowDialog.getLatestDialog()), DialogInterface.BUTTON_NEGATIVE);
        // The default of -5 makes the check fail if the pref is removed rather than written as 0.
        assertEquals(0, Utils.getPref(app, "app_open_count", -5));
    }
}
