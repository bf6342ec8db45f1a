/*
 * Runs SdScannerActivity over the storage folder, which WallsTestBase empties before each test.
 * Once the screen finishes, each test checks the paths recorded by ShadowMediaScannerConnection,
 * the progress bar and the result code. waitFor advances the main looper in 50 ms steps until the
 * activity is finishing, failing after 10 seconds.
 */
package com.ixnotix.walls;

import android.app.Activity;
import android.content.Intent;
import android.widget.ProgressBar;

import com.android.sdscanner.SdScannerActivity;
import com.android.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gallery rescan: the storage folder's files go to the media store, then the screen returns.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest extends WallsTestBase {

    private static Activity scanner() {
        return Robolectric.buildActivity(SdScannerActivity.class, new Intent()).setup().get();
    }

    @Test
    public void rescanScansTheSavedFilesThenReturnsOk() throws Exception {
        File dir = new File(Constant.storagePath);
        dir.mkdirs();
        File[] files = {new File(dir, "Christmas_1_wall01.png.jpg"), new File(dir, "Christmas_2_wall02.png.jpg"),
                new File(dir, "Christmas_3_wall03.png.jpg")};
        for (File file : files) {
            // One byte each, so every file exists and has content to scan.
            Files.write(file.toPath(), new byte[]{1});
        }
        Activity scanner = scanner();
        waitFor(scanner::isFinishing);
        for (File file : files) {
            // Canonical paths are compared, so the check holds however storagePath itself is
            // written.
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getCanonicalPath()));
        }
        // The bar at 100 shows the progress ran to the end of the files.
        assertEquals(100, ((ProgressBar) scanner.findViewById(R.id.progress_bar)).getProgress());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
    }

    @Test
    public void emptyFolderStillFinishes() throws Exception {
        // With no files, the scan must still finish with RESULT_OK and report no paths.
        new File(Constant.storagePath).mkdirs();
        Activity scanner = scanner();
        waitFor(scanner::isFinishing);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
    }

    @Test
    public void backCancels() {
        Activity scanner = scanner();
        // Back, pressed right after setup without waiting for the scan, must end the screen with
        // RESULT_CANCELED.
        scanner.onBackPressed();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }
}
