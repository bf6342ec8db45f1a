/*
 * Opens ImageDetailsActivity the way the dashboard does: a list of ImageData is put into
 * MyApplication's shared list, and intent extras give the start index and the total. Each
 * wallpaper that images() writes is one solid colour, so a test finds out which photo is shown
 * from the centre pixel and polls with waitFor until the expected colour appears. Taps on next and
 * previous then move through the list. Past the loaded items the viewer must fetch a page from the
 * server into the same shared list, and the tests also check failed or empty pages, missing photos
 * and offline state.
 */
package com.ixnotix.walls;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.android.utils.Utils;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Viewer: the tapped wallpaper full size, next and previous through the list, further pages
 * fetched from the server past the loaded list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest extends WallsTestBase {

    private static ImageData item(int i) {
        // Item i has id "i" and file wall%02d.png, so item 3 points at wall03.png, the name
        // images() writes for it.
        ImageData data = new ImageData();
        data.id = "" + i;
        data.file = String.format("wall%02d.png", i);
        return data;
    }

    /**
     * The viewer as the dashboard opens it, with the first `loaded` of `total` items in the
     * shared list.
     */
    private ImageDetailsActivity viewer(int loaded, int total, int start) {
        // Items 1..loaded fill the shared list and total is set beside it; the extras are strings.
        // start is zero-based while items count from 1, so start 11 opens item 12.
        ArrayList<ImageData> list = new ArrayList<>();
        for (int i = 1; i <= loaded; i++) {
            list.add(item(i));
        }
        ((MyApplication) app).setImageData(list);
        ((MyApplication) app).settotalImages(total);
        Intent intent = new Intent(app, ImageDetailsActivity.class)
                .putExtra("start", "" + start)
                .putExtra("total", "" + total)
                .putExtra("Category", new Gson().toJson(item(start + 1)));
        return Robolectric.buildActivity(ImageDetailsActivity.class, intent).setup().get();
    }

    /**
     * The colour in the middle of the photo shown, or 0 while none is.
     */
    private static int shown(ImageDetailsActivity viewer) {
        Drawable drawable = ((ImageView) viewer.findViewById(R.id.imgFullPhoto)).getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        // Each wallpaper is one solid colour, so the centre pixel identifies it. HSBtoRGB always
        // sets alpha 0xFF, so no real colour equals the 0 returned when nothing is shown.
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void nextFetchesThePageAfterTheLoadedListAndReachesTheLast() throws Exception {
        images(14);
        // Twelve of fourteen are loaded and index 11 opens item 12, the last loaded item, so the
        // next tap must fetch a page.
        ImageDetailsActivity viewer = viewer(12, 14, 11);
        waitFor(() -> shown(viewer) == color(12, 14));

        viewer.findViewById(R.id.frm_next).performClick();
        waitFor(() -> shown(viewer) == color(13, 14));
        // Item 13 came from the fetched page, which added both remaining items to the shared list.
        assertEquals(14, ((MyApplication) app).getImageData().size());

        viewer.findViewById(R.id.frm_next).performClick();
        waitFor(() -> shown(viewer) == color(14, 14));

        viewer.findViewById(R.id.frm_previous).performClick();
        waitFor(() -> shown(viewer) == color(13, 14));
    }

    @Test
    public void aPageThatBringsNoPhotoLeavesTheIndexOnTheShownOne() throws Exception {
        images(13);
        // Index 10 opens item 11; the next tap reaches item 12, the last loaded.
        ImageDetailsActivity viewer = viewer(12, 13, 10);
        waitFor(() -> shown(viewer) == color(11, 13));
        viewer.findViewById(R.id.frm_next).performClick();
        waitFor(() -> shown(viewer) == color(12, 13));
        // The stand-in fails the page request.
        write("meta.json", "{");
        // This tap needs a page and gets none; previous then landing on item 11 proves the index
        // stayed on item 12.
        viewer.findViewById(R.id.frm_next).performClick();
        run(500);
        viewer.findViewById(R.id.frm_previous).performClick();
        waitFor(() -> shown(viewer) == color(11, 13));

        // A server that answers with an empty page is asked once.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger asked = new AtomicInteger();
        // Counts every request and answers status 1 with an empty data list.
        empty.createContext("/awimages", exchange -> {
            asked.incrementAndGet();
            byte[] page = "{\"statuscode\":1,\"total_count\":\"13\",\"data\":[]}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        empty.start();
        // Port 0 let the system choose a free port, which is read back here for server_url.
        Utils.setPref(app, "server_url", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        // Two taps in a row, with 1500 ms to act, must reach the server only once.
        viewer.findViewById(R.id.frm_next).performClick();
        viewer.findViewById(R.id.frm_next).performClick();
        run(1500);
        empty.stop(0);
        assertEquals(1, asked.get());
    }

    @Test
    public void withoutAPhotoTheActionsStayOff() throws Exception {
        // No Category extra means no photo; after 1000 ms the download button must still be off.
        ImageDetailsActivity online = Robolectric.buildActivity(ImageDetailsActivity.class,
                new Intent(app, ImageDetailsActivity.class).putExtra("start", "0")).setup().get();
        run(1000);
        assertFalse(online.findViewById(R.id.frmDownload).isEnabled());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (Class<? extends LocalBaseActivity> screen : new Class[]{ImageDetailsActivity.class, ImageViewActivity.class}) {
            // Offline, both screens must keep share off; idle() runs what setup() left queued on
            // the main looper.
            LocalBaseActivity offline = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("start", "0")).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(screen.getName(), offline.findViewById(R.id.frmShare).isEnabled());
        }
    }

    @Test
    public void previousStopsAtTheFirst() throws Exception {
        images(3);
        // Index 0 is item 1, so previous must leave it shown.
        ImageDetailsActivity viewer = viewer(3, 3, 0);
        waitFor(() -> shown(viewer) == color(1, 3));
        viewer.findViewById(R.id.frm_previous).performClick();
        run(300);
        assertEquals(color(1, 3), shown(viewer));
    }

    @Test
    public void missingImageShowsItsMessage() throws Exception {
        // No images() call, so the server has no wall01.png and the load fails: the no-media view
        // must show no_service_available, and a Fail_to_load_image toast must appear.
        ImageDetailsActivity viewer = viewer(1, 1, 0);
        waitFor(() -> viewer.findViewById(R.id.imgNoMedia).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_service_available), ((TextView) viewer.findViewById(R.id.imgNoMedia)).getText().toString());
        assertEquals(app.getString(R.string.Fail_to_load_image), ShadowToast.getTextOfLatestToast());
    }
}
