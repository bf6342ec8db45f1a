/*
 * Drives DashboardActivity under Robolectric and checks how the server's wallpapers fill its
 * twelve image slots. Each slot's view tag holds the ImageData bound to it, or null while the slot
 * is empty, so the tests read the grid through those tags. The tests cover the first page, the
 * next page appended to the application's shared list, the limits at either end with their dimmed
 * arrows, the empty state with its toast, and the intent a tapped slot starts.
 */
package com.ixnotix.walls;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dashboard: the server's wallpapers 12 a page, fetched page by page, and a tap opening the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends WallsTestBase {

    /**
     * The filter the end arrows are expected to carry; assertEquals compares it with the arrow's
     * own filter, so the activity must build one with this colour and mode.
     */
    private static final PorterDuffColorFilter DIMMED = new PorterDuffColorFilter(0x77777777, PorterDuff.Mode.MULTIPLY);

    /**
     * Null means the slot is empty; a tag of any other type would fail the cast.
     */
    private static ImageData slot(DashboardActivity dashboard, int id) {
        return (ImageData) dashboard.findViewById(id).getTag();
    }

    @Test
    public void pagesThroughTheServersWallpapers() throws Exception {
        images(14);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The twelfth slot is filled last on a full page, so waiting for it means the whole first
        // page is bound.
        waitFor(() -> slot(dashboard, R.id.image12) != null);
        assertEquals("1", slot(dashboard, R.id.image01).id);
        // Only the first page is held so far, 12 of the 14 the count reports.
        assertEquals(12, ((MyApplication) app).getImageData().size());
        assertEquals(14, ((MyApplication) app).gettotalImages());
        assertEquals(DIMMED, ((ImageView) dashboard.findViewById(R.id.img_previous)).getColorFilter());

        dashboard.findViewById(R.id.frm_next).performClick();
        // The null check is needed because the slot can be empty while the second page is being
        // bound.
        waitFor(() -> slot(dashboard, R.id.image01) != null && "13".equals(slot(dashboard, R.id.image01).id));
        assertEquals("wall14.png", slot(dashboard, R.id.image02).file);
        // 14 - 12 = 2 wallpapers on page two, so the third slot stays empty.
        assertNull(slot(dashboard, R.id.image03));
        assertEquals("2", ((TextView) dashboard.findViewById(R.id.txt_page)).getText().toString());
        assertEquals(DIMMED, ((ImageView) dashboard.findViewById(R.id.img_next)).getColorFilter());
        // The second page was appended to the first, 12 + 2 = 14 held in all.
        assertEquals(14, ((MyApplication) app).getImageData().size());

        // Past the end nothing changes; back shows the loaded first page without asking again.
        dashboard.findViewById(R.id.frm_next).performClick();
        // No wait here: a click past the last page must leave the grid as it was straight away.
        assertEquals("13", slot(dashboard, R.id.image01).id);
        dashboard.findViewById(R.id.frm_previous).performClick();
        assertEquals("1", slot(dashboard, R.id.image01).id);
    }

    @Test
    public void noImagesOnTheServerShowsTheEmptyState() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // No images were set up, so the fetch comes back empty.
        waitFor(() -> dashboard.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.No_images_found), ShadowToast.getTextOfLatestToast());
        assertNull(slot(dashboard, R.id.image01));
    }

    @Test
    public void tappingAWallpaperOpensTheViewerOnIt() throws Exception {
        images(14);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> slot(dashboard, R.id.image03) != null);
        dashboard.findViewById(R.id.image03).performClick();
        Intent viewer = shadowOf(dashboard).getNextStartedActivity();
        assertNotNull(viewer);
        assertEquals(ImageDetailsActivity.class.getName(), viewer.getComponent().getClassName());
        // The tapped third slot is index 2 counted from zero, and "total" carries the server count
        // of 14, not the 12 on screen.
        assertEquals("2", viewer.getStringExtra("start"));
        assertEquals("14", viewer.getStringExtra("total"));
        assertEquals("wall03.png", new Gson().fromJson(viewer.getStringExtra("Category"), ImageData.class).file);
    }
}
