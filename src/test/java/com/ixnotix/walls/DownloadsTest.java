/*
 * Checks the saved-wallpaper screens: the DownloadActivity grid, the ImageViewActivity that opens
 * a saved file, and pick mode passing a chosen file back up through the dashboard. Before each
 * test storage moves to the device's Pictures folder with both storage permissions granted, and
 * afterwards the application folder is put back. save(n) copies the server's images into files
 * named the way the viewer saves them, dated so that wallpaper 1 is newest. waitShown then tells
 * which wallpaper is on screen by the colour at its centre, and the grid is read through the
 * ImageData tags of its twelve slots.
 */
package com.ixnotix.walls;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.android.utils.Constant;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The saved wallpapers: the downloads grid, the saved-file viewer and pick mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileJobsTest.MediaScanner.class)
public class DownloadsTest extends WallsTestBase {

    /**
     * Grid positions 0 to 11 in display order, so id(activity, 0) reads the top-left slot.
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06,
            R.id.image07, R.id.image08, R.id.image09, R.id.image10, R.id.image11, R.id.image12};
    /**
     * How many wallpapers save() wrote; waitShown divides by it to get each wallpaper's hue.
     */
    private int saved;

    @Before
    public void storage() {
        // Grants permissions before redirecting storage, so the grid can read the folder.
        FileJobsTest.grant();
        FileJobsTest.onDeviceStorage();
    }

    @After
    public void restoreStorage() {
        // Puts back the folder captured by onDeviceStorage, so a later test that never redirects
        // still finds the application folder.
        Constant.storagePath = FileJobsTest.appFolder;
    }

    /** Saves wallpapers 1..n as the viewer names them, 1 the newest. */
    private void save(int n) throws Exception {
        images(n);
        saved = n;
        // The Pictures/Walls folder does not exist on a fresh device, and Files.copy fails without
        // it.
        new File(Constant.storagePath).mkdirs();
        for (int i = 1; i <= n; i++) {
            File file = file(i);
            Files.copy(new File(serverFolder, String.format("images/wall%02d.png", i)).toPath(), file.toPath());
            // Wallpaper i is i × 10 s old, e.g. wallpaper 14 is 140 s old, so ordering by
            // last-modified time puts 1 first and 14 last.
            file.setLastModified(System.currentTimeMillis() - i * 10000L);
        }
    }

    private static File file(int i) {
        // For i = 3 this gives Christmas_3_wall03.png.jpg, the same name FileJobsTest.saved("3",
        // "wall03.png") builds.
        return new File(Constant.storagePath, String.format("Christmas_%d_wall%02d.png.jpg", i, i));
    }

    private DownloadActivity downloads(Intent intent) throws Exception {
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        // Either condition ends the wait, so the helper also serves tests where no file can be
        // shown.
        waitFor(() -> downloads.findViewById(R.id.image01).getTag() != null
                || downloads.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE);
        return downloads;
    }

    private static String id(Activity activity, int slot) {
        ImageData data = (ImageData) activity.findViewById(SLOTS[slot]).getTag();
        // Null for an empty slot, so assertNull can check where the grid ends.
        return data == null ? null : data.id;
    }

    /** Taps a slot of the grid and opens the viewer with the intent the grid starts. */
    private ImageViewActivity open(DownloadActivity downloads, int slot) throws Exception {
        downloads.findViewById(SLOTS[slot]).performClick();
        run(100); // any interstitial first
        Intent intent = shadowOf(downloads).getNextStartedActivity();
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        // The viewer loads its bitmap asynchronously; returning before one is shown would make the
        // first colour check race the load.
        waitFor(() -> shown(viewer) != 0);
        return viewer;
    }

    /** The colour of the wallpaper on screen (0 while none). */
    private static int shown(Activity viewer) {
        Drawable drawable = ((ImageView) viewer.findViewById(R.id.imgFullPhoto)).getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        // The alpha is forced opaque so the value matches waitShown's colour; 0 can only mean no
        // bitmap, since even a black pixel comes out as 0xFF000000.
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) | 0xFF000000;
    }

    /** Waits for wallpaper i of the saved ones to be on screen. */
    private void waitShown(Activity viewer, int i) throws InterruptedException {
        // Wallpaper i has hue i / saved; with 3 saved, wallpaper 2 is expected at hue 0.667.
        int color = java.awt.Color.HSBtoRGB(i / (float) saved, 0.7f, 0.9f) | 0xFF000000;
        waitFor(() -> shown(viewer) == color);
    }

    @Test
    public void downloadsPagesTwelveAndTapOpensThatFile() throws Exception {
        save(14);
        // This name lacks the saved-wallpaper pattern, and the assertions below show the grid
        // still counts exactly 14.
        Files.write(new File(Constant.storagePath, "other.jpg").toPath(), new byte[]{1}); // not a saved wallpaper
        DownloadActivity downloads = downloads(new Intent(app, DownloadActivity.class));
        assertEquals("1", id(downloads, 0));
        assertEquals("12", id(downloads, 11));
        downloads.findViewById(R.id.frm_next).performClick();
        // 14 files give a second page of two, files 13 and 14, with the third slot empty.
        assertEquals("13", id(downloads, 0));
        assertEquals("14", id(downloads, 1));
        assertNull(id(downloads, 2));
        downloads.findViewById(R.id.frm_next).performClick();
        // Next on the last page leaves it unchanged.
        assertEquals("13", id(downloads, 0));

        downloads.findViewById(SLOTS[1]).performClick();
        run(300); // the interstitial the page turn earned, then the viewer
        Intent intent = shadowOf(downloads).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
        // Slot 1 of page two is 12 + 1 = 13 counted from zero across all saved files, and the
        // viewer is given that index with the total of 14.
        assertEquals("13", intent.getStringExtra("start"));
        assertEquals("14", intent.getStringExtra("total"));
        // The tapped item carries the absolute path of file 14, the file the viewer must open.
        assertEquals(file(14).getAbsolutePath(), new Gson().fromJson(intent.getStringExtra("Category"), ImageData.class).sdcardPath);
        // Opened without the pick-mode extra, so the viewer is told it is not picking.
        assertFalse(intent.getBooleanExtra("isHandleimage", true));

        downloads.findViewById(R.id.frm_previous).performClick();
        assertEquals("1", id(downloads, 0));
        // Previous on the first page leaves it unchanged.
        downloads.findViewById(R.id.frm_previous).performClick();
        assertEquals("1", id(downloads, 0));
    }

    @Test
    public void noSavedFilesShowsPlaceholder() throws Exception {
        DownloadActivity downloads = downloads(new Intent(app, DownloadActivity.class));
        TextView none = downloads.findViewById(R.id.imgNoMedia);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(app.getString(R.string.no_download), none.getText().toString());
        assertNull(id(downloads, 0));

        // Saved files, but no storage permission: none can be read.
        save(1);
        // The file is there but can't be read, so the grid must fall back to the same placeholder
        // as with no files.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        downloads = downloads(new Intent(app, DownloadActivity.class));
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.imgNoMedia).getVisibility());
        assertNull(id(downloads, 0));
    }

    @Test
    public void gridReloadsOnReturnAndLeavesAPageEmptiedInTheViewer() throws Exception {
        // 13 files leave a second page holding only wallpaper 13.
        save(13);
        DownloadActivity downloads = downloads(new Intent(app, DownloadActivity.class));
        downloads.findViewById(R.id.frm_next).performClick();
        run(300);
        // Slot 0 of page two is wallpaper 13, the only file on that page.
        ImageViewActivity viewer = open(downloads, 0);
        // In this viewer the download button deletes the open file.
        viewer.findViewById(R.id.frmDownload).performClick();
        // With the last file gone the viewer steps back to its neighbour, wallpaper 12.
        waitShown(viewer, 12);
        viewer.onBackPressed();
        // Delivers the viewer's return to the grid, which makes it reload the folder.
        shadowOf(downloads).receiveResult(viewer.getIntent(), Activity.RESULT_CANCELED, null);
        run(300);
        // The 12 files left fit on one page, so the grid moves back from the emptied page two to
        // page one.
        assertEquals("1", id(downloads, 0));
        assertEquals("12", id(downloads, 11));
        // An emptied page must not close the grid itself.
        assertFalse(downloads.isFinishing());
    }

    @Test
    public void viewerGoesNextAndPreviousWithinTheSavedFiles() throws Exception {
        save(3);
        // Slot 1 opens wallpaper 2 of 3, the middle one.
        ImageViewActivity viewer = open(downloads(new Intent(app, DownloadActivity.class)), 1);
        waitShown(viewer, 2);
        viewer.findViewById(R.id.frm_next).performClick();
        waitShown(viewer, 3);
        viewer.findViewById(R.id.frm_next).performClick();
        // Next on the last file must change nothing; the pause gives any wrong change time to
        // appear before the check.
        run(300);
        waitShown(viewer, 3);
        viewer.findViewById(R.id.frm_previous).performClick();
        waitShown(viewer, 2);
        viewer.findViewById(R.id.frm_previous).performClick();
        waitShown(viewer, 1);
        viewer.findViewById(R.id.frm_previous).performClick();
        // Previous on the first file must equally keep it on screen.
        run(300);
        waitShown(viewer, 1);
    }

    @Test
    public void viewerDeleteRescansShowsANeighbourAndClosesWhenNoneLeft() throws Exception {
        save(3);
        DownloadActivity downloads = downloads(new Intent(app, DownloadActivity.class));
        ImageViewActivity viewer = open(downloads, 0);
        waitShown(viewer, 1);
        viewer.findViewById(R.id.frmDownload).performClick();
        // Deletion is immediate: the file is gone as soon as the click returns.
        assertFalse(file(1).exists());
        assertEquals(app.getString(R.string.Deleted_successfully), ShadowToast.getTextOfLatestToast());
        // The deleted path is handed to the media scanner so the system drops it too.
        assertTrue(FileJobsTest.MediaScanner.scanned.contains(file(1).getAbsolutePath()));
        // The first gone: the one after it.
        waitShown(viewer, 2);
        viewer.findViewById(R.id.frm_next).performClick();
        waitShown(viewer, 3);
        // The last gone: the one before it.
        viewer.findViewById(R.id.frmDownload).performClick();
        waitShown(viewer, 2);
        // Deleting the only file left closes the viewer.
        viewer.findViewById(R.id.frmDownload).performClick();
        run(300);
        assertFalse(file(2).exists());
        assertTrue(viewer.isFinishing());
        // Back in the grid: none of the deleted files is left to tap.
        shadowOf(downloads).receiveResult(viewer.getIntent(), Activity.RESULT_CANCELED, null);
        run(300);
        // All three files are gone, so the reloaded grid shows its placeholder.
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.imgNoMedia).getVisibility());
        assertNull(id(downloads, 0));
    }

    @Test
    public void viewerSetsAsWallpaperAndShares() throws Exception {
        save(2);
        // Slot 1 opens wallpaper 2, already saved, so both jobs can act on file 2.
        ImageViewActivity viewer = open(downloads(new Intent(app, DownloadActivity.class)), 1);
        viewer.findViewById(R.id.frmSetAsWallpaper).performClick();
        run(100);
        FileJobsTest.assertSetAs(viewer, file(2));
        viewer.findViewById(R.id.frmShare).performClick();
        run(100);
        FileJobsTest.assertShare(viewer, file(2));
    }

    @Test
    public void pickModeReturnsTheChosenFileThroughDashboardAndDownloads() throws Exception {
        save(2);
        ComponentName entry = new ComponentName(app, DashboardActivity.class);
        // Pick mode is entered from outside the app, so the dashboard must be exported.
        assertTrue(app.getPackageManager().getActivityInfo(entry, 0).exported);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent().setComponent(entry).putExtra("isHandleimage", true)).setup().get();
        // The downloads menu item starts DownloadActivity; the started intent is reused so the
        // pick-mode extra goes with it.
        shadowOf(dashboard).clickMenuItem(R.id.menu_downloads);
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        DownloadActivity downloads = downloads(started);
        ImageViewActivity viewer = open(downloads, 1);
        Intent intent = viewer.getIntent();
        // The pick-mode extra reached the viewer through both screens.
        assertTrue(intent.getBooleanExtra("isHandleimage", false));
        // In pick mode the download button shows the done icon, and share and set-as are hidden.
        assertEquals(R.drawable.btn_done, shadowOf(((ImageView) viewer.findViewById(R.id.imgDownload)).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.frmShare).getVisibility());
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.frmSetAsWallpaper).getVisibility());
        viewer.findViewById(R.id.frmDownload).performClick();
        // Done finishes the viewer at once, returning the file's path.
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals(file(2).getAbsolutePath(), result.getStringExtra("sdcardPath"));

        // Each screen answers RESULT_OK by finishing with the same path, first the grid here, then
        // the dashboard below.
        shadowOf(downloads).receiveResult(intent, Activity.RESULT_OK, result);
        assertTrue(downloads.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(downloads).getResultCode());
        assertEquals(file(2).getAbsolutePath(), shadowOf(downloads).getResultIntent().getStringExtra("sdcardPath"));

        shadowOf(dashboard).receiveResult(started, Activity.RESULT_OK, shadowOf(downloads).getResultIntent());
        assertTrue(dashboard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dashboard).getResultCode());
        assertEquals(file(2).getAbsolutePath(), shadowOf(dashboard).getResultIntent().getStringExtra("sdcardPath"));
    }
}
