/*
 * Checks ImageDetailsActivity's file jobs under Robolectric: downloading and deleting a wallpaper,
 * permission requests and the app's own dialog after a refusal, the interstitial after a download,
 * a failed download, set-as-wallpaper and share, saving from the shown bitmap, and pick mode. The
 * viewer helper opens it as the dashboard does, with a shared list of n items and one chosen by
 * zero-based index, and waits for its bitmap. Two shadows stand in for system services:
 * MediaScanner records every scanned path and hands back content Uris that map back to those
 * paths, and Wallpapers replaces the WallpaperManager shadow. onDeviceStorage, grant, assertSetAs
 * and assertShare are static so DownloadsTest reuses them.
 */
package com.ixnotix.walls;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.android.objects.ImageData;
import com.android.utils.Constant;
import com.android.utils.Utils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallpaper viewer's file jobs: download / delete, set as wallpaper, share and pick mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FileJobsTest.MediaScanner.class, FileJobsTest.Wallpapers.class})
public class FileJobsTest extends WallsTestBase {

    /** The system's media scanner: reports each file scanned, with a content Uri. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /**
         * Static, so it outlives each test; onDeviceStorage clears it, keeping the Uri indexes
         * below in step with the list.
         */
        static final ArrayList<String> scanned = new ArrayList<>();

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Each path is recorded and then reported with a Uri ending in its list index, so the
            // first path scanned gets .../media/0.
            for (String path : paths) {
                scanned.add(path);
                if (callback != null) {
                    callback.onScanCompleted(path, Uri.parse("content://media/external/images/media/" + (scanned.size() - 1)));
                }
            }
        }

        /** The file a content Uri handed out above stands for. */
        static String path(Uri uri) {
            // Reverses the Uri above, turning its last segment back into an index into scanned.
            return scanned.get(Integer.parseInt(uri.getLastPathSegment()));
        }
    }

    /** Replaces the host's WallpaperManager shadow, which can't load on SDK 35 (SDK 36 types). */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
    }

    // The application's own storage folder, captured once so restoreStorage can put it back after
    // a redirect.
    static String appFolder;

    @Before
    public void storage() {
        onDeviceStorage();
    }

    @After
    public void restoreStorage() {
        Constant.storagePath = appFolder;
    }

    /**
     * The folder where a device has it, in Pictures under the external storage root (the host
     * keeps the two apart, new for each test, while the static and FileProvider's roots stay).
     */
    static void onDeviceStorage() {
        // Captured only on the first call; later calls would see the redirected path and lose the
        // original.
        if (appFolder == null) {
            appFolder = Constant.storagePath;
        }
        Constant.storagePath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/Walls";
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Drops paths from earlier tests so Uri indexes start again at 0.
        MediaScanner.scanned.clear();
    }

    /** Opens the viewer on wallpaper start of n as the dashboard does, with the shared list. */
    private ImageDetailsActivity viewer(int n, int start, boolean pick) throws Exception {
        images(n);
        ArrayList<ImageData> list = new ArrayList<>();
        // Items mirror the server's: ids "1".."n" and files wall01.png up to wallNN.png.
        for (int i = 1; i <= n; i++) {
            ImageData data = new ImageData();
            data.id = "" + i;
            data.file = String.format("wall%02d.png", i);
            list.add(data);
        }
        ((MyApplication) app).setImageData(list);
        ((MyApplication) app).settotalImages(n);
        // start counts from zero, so viewer(3, 1, …) opens item "2", which saves as
        // Christmas_2_wall02.png.jpg.
        Intent intent = new Intent(app, ImageDetailsActivity.class)
                .putExtra("start", "" + start).putExtra("total", "" + n)
                .putExtra("Category", new Gson().toJson(list.get(start))).putExtra("isHandleimage", pick);
        ImageDetailsActivity viewer = Robolectric.buildActivity(ImageDetailsActivity.class, intent).setup().get();
        ImageView photo = viewer.findViewById(R.id.imgFullPhoto);
        // Waits for a real bitmap on screen; the actions below need the image loaded.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
        return viewer;
    }

    static void grant() {
        // Granted on the application, so checks made by any activity see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static File saved(String id, String file) {
        // e.g. saved("2", "wall02.png") gives Christmas_2_wall02.png.jpg in the current storage
        // folder.
        return new File(Constant.storagePath, "Christmas_" + id + "_" + file + ".jpg");
    }

    private static int icon(Activity activity) {
        // The resource the download button's icon was made from, which tells download, delete and
        // done apart.
        return shadowOf(((ImageView) activity.findViewById(R.id.imgDownload)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void downloadAsksPermissionResumesWhenGrantedThenDeletes() throws Exception {
        ImageDetailsActivity viewer = viewer(3, 1, false);
        File file = saved("2", "wall02.png");
        // Nothing is granted yet, so the click only asks for permission.
        viewer.findViewById(R.id.frmDownload).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(viewer).getLastRequestedPermission();
        assertEquals(Constant.READ_WRITE_PERMISSION_DOWNLOAD, request.requestCode);

        viewer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // After a refusal nothing is saved and no toast appears, even given time.
        run(500);
        assertFalse(file.exists());
        assertNull(ShadowToast.getTextOfLatestToast());

        grant();
        // Granting resumes the download that the click started.
        viewer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(file::exists);
        run(300);
        assertEquals(app.getString(R.string.Downloaded_successfully), ShadowToast.getTextOfLatestToast());
        // Once saved, the same button turns into delete.
        assertEquals(R.drawable.ic_delete, icon(viewer));

        viewer.findViewById(R.id.frmDownload).performClick();
        run(100);
        assertFalse(file.exists());
        assertEquals(app.getString(R.string.Deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_down_white, icon(viewer));
    }

    @Test
    public void aDownloadIsFollowedByTheInterstitial() throws Exception {
        ImageDetailsActivity viewer = viewer(2, 0, false);
        grant();
        // The counter starts at 3 before the download.
        Utils.setPref(app, "ad_counter_progress", 3);
        viewer.findViewById(R.id.frmDownload).performClick();
        waitFor(() -> saved("1", "wall01.png").exists());
        // The interstitial opens and closes, which starts the ad counter over.
        waitFor(() -> Utils.getPref(app, "ad_counter_progress", -1) == 0);
    }

    @Test
    public void failedDownloadSavesNothing() throws Exception {
        grant();
        ImageDetailsActivity viewer = viewer(2, 0, false);
        // The server's copy is removed, so the download can't succeed.
        new File(serverFolder, "images/wall01.png").delete();
        viewer.findViewById(R.id.frmDownload).performClick();
        run(1500);
        assertFalse(saved("1", "wall01.png").exists());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Nothing saved, so the icon still offers download.
        assertEquals(R.drawable.ic_down_white, icon(viewer));
    }

    @Test
    public void secondRefusalShowsOwnDialogLeadingToAppSettings() throws Exception {
        ImageDetailsActivity viewer = viewer(2, 0, false);
        viewer.findViewById(R.id.frmShare).performClick();
        assertEquals(Constant.READ_WRITE_PERMISSION_SHARE, shadowOf(viewer).getLastRequestedPermission().requestCode);
        // The first request was refused by not answering; the second job asks no more of the
        // system.
        viewer.findViewById(R.id.frmSetAsWallpaper).performClick();
        // No second system request: the app's own dialog instead.
        assertEquals(Constant.READ_WRITE_PERMISSION_SHARE, shadowOf(viewer).getLastRequestedPermission().requestCode);
        click((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The positive button opens the system settings page for this app's package.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void setAsWallpaperDownloadsThenOffersSetAsChooser() throws Exception {
        grant();
        ImageDetailsActivity viewer = viewer(2, 0, false);
        File file = saved("1", "wall01.png");
        viewer.findViewById(R.id.frmSetAsWallpaper).performClick();
        waitFor(file::exists);
        run(300);
        assertSetAs(viewer, file);
        // Once saved, no download: the server no longer has the image.
        new File(serverFolder, "images/wall01.png").delete();
        viewer.findViewById(R.id.frmSetAsWallpaper).performClick();
        run(300);
        assertSetAs(viewer, file);
    }

    static void assertSetAs(Activity activity, File file) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ATTACH_DATA intent whose data is the Uri the scanner shadow handed
        // out for the file.
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // Maps the Uri back to the scanned path, proving the file was scanned before being
        // offered.
        assertEquals(file.getAbsolutePath(), MediaScanner.path(attach.getData()));
    }

    static void assertShare(Activity activity, File file) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a SEND intent wrapped in a chooser, with the file as a FileProvider
        // stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ixnotix.walls.fileprovider", stream.getAuthority());
        // The path is given as the message so a failure shows what was shared.
        assertTrue(stream.getPath(), stream.getPath().endsWith("/Walls/" + file.getName()));
    }

    @Test
    public void shareDownloadsThenOffersShareChooser() throws Exception {
        grant();
        // Index 2 is wallpaper "3", the last of three.
        ImageDetailsActivity viewer = viewer(3, 2, false);
        File file = saved("3", "wall03.png");
        viewer.findViewById(R.id.frmShare).performClick();
        waitFor(file::exists);
        run(300);
        assertShare(viewer, file);
        // As with set-as, a second share must reuse the saved file.
        new File(serverFolder, "images/wall03.png").delete();
        viewer.findViewById(R.id.frmShare).performClick();
        run(300);
        assertShare(viewer, file);
    }

    @Test
    public void qualityZeroSavesTheShownBitmap() throws Exception {
        grant();
        // Quality 0 is the case where the bitmap on screen is saved instead of the server's file.
        com.android.utils.Utils.setPref(app, "image_quality_frequency", 0);
        ImageDetailsActivity viewer = viewer(2, 1, false);
        // The server's copy is gone: only the bitmap on screen can be saved.
        new File(serverFolder, "images/wall02.png").delete();
        File file = saved("2", "wall02.png");
        viewer.findViewById(R.id.frmDownload).performClick();
        waitFor(file::exists);
        run(300);
        assertEquals(app.getString(R.string.Downloaded_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickModeReturnsTheSavedFile() throws Exception {
        grant();
        ImageDetailsActivity viewer = viewer(2, 1, true);
        // Pick mode shows the done icon and hides share and set-as.
        assertEquals(R.drawable.btn_done, icon(viewer));
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.frmShare).getVisibility());
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.frmSetAsWallpaper).getVisibility());
        File file = saved("2", "wall02.png");
        viewer.findViewById(R.id.frmDownload).performClick();
        // Waits for the viewer to close, since saving comes first.
        waitFor(viewer::isFinishing);
        assertTrue(file.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(file.getAbsolutePath(), shadowOf(viewer).getResultIntent().getStringExtra("sdcardPath"));

        // Already saved: returned at once, no download.
        new File(serverFolder, "images/wall02.png").delete();
        ImageDetailsActivity again = viewer(2, 1, true);
        again.findViewById(R.id.frmDownload).performClick();
        // No download runs, so a short pause is enough before the viewer closes.
        run(100);
        assertTrue(again.isFinishing());
        assertEquals(file.getAbsolutePath(), shadowOf(again).getResultIntent().getStringExtra("sdcardPath"));
    }
}
