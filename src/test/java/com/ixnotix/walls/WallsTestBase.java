package com.ixnotix.walls;

import android.app.Application;
import android.os.Looper;

import com.android.utils.Constant;
import com.android.utils.Utils;
import com.ixnotix.walls.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against its own server stand-in, serving a folder the test fills, with the app's
 * server setting pointed at it and an empty storage folder.
 */
public abstract class WallsTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected Application app;
    protected File serverFolder;
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        serverFolder = tmp.newFolder("server");
        new File(serverFolder, "images").mkdirs();
        meta(1, 0, 10, 5);
        write("apps.json", "[{\"id\":\"com.example.one\",\"name\":\"First App\"},{\"id\":\"com.example.two\",\"name\":\"Second App\"}]");
        server = StandInServer.start(serverFolder);
        Utils.setPref(app, "server_url", server.baseUrl());
        File[] saved = new File(Constant.storagePath).listFiles();
        for (int i = 0; saved != null && i < saved.length; i++) {
            saved[i].delete();
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void write(String name, String text) throws Exception {
        Files.write(new File(serverFolder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The meta settings the stand-in answers: status, update offer and rate-us count; the ad
     * settings are fixed.
     */
    protected void meta(int statuscode, int isUpdate, int currentVersion, int rateUsCount) throws Exception {
        write("meta.json", "{\"statuscode\":" + statuscode + ",\"disabled_ad\":0,\"meta_values\":{"
                + "\"fb_ad_id\":{\"native\":\"fb-native-t\",\"interstitial\":\"fb-inter-t\",\"banner\":\"fb-banner-t\"},"
                + "\"admob_ad_id\":{\"banner\":\"admob-banner-t\",\"interstitial\":\"admob-inter-t\"},"
                + "\"ad_ratio\":{\"google\":100,\"facebook\":0},\"show_progress\":0,\"progress_delay\":500,"
                + "\"rotate_position\":\"2\",\"direct_position\":\"4\",\"interstitial_position\":\"6\","
                + "\"rate_us_count\":" + rateUsCount + ",\"current_app_version\":" + currentVersion + ",\"is_update\":" + isUpdate + ","
                + "\"update_app_url\":\"\",\"reload_ad_view\":0,\"rotate_data\":0,\"show_ad_after_days\":\"0\"}}");
    }

    /**
     * Puts n plain wallpapers (wall01.png ...) into the stand-in's folder.
     */
    protected void images(int n) throws Exception {
        for (int i = 1; i <= n; i++) {
            BufferedImage image = new BufferedImage(18, 32, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(new Color(color(i, n)));
            g.fillRect(0, 0, 18, 32);
            ImageIO.write(image, "png", new File(serverFolder, String.format("images/wall%02d.png", i)));
        }
    }

    /**
     * The colour of wallpaper i of n.
     */
    protected static int color(int i, int n) {
        return Color.HSBtoRGB(i / (float) n, 0.7f, 0.9f);
    }

    /**
     * Lets the app run this long: the main looper's clock goes on while other threads work.
     */
    protected static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Taps a dialog button; the dialog hands the tap on through the main looper.
     */
    protected static void click(androidx.appcompat.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int t = 0; t < 10000 && !condition.getAsBoolean(); t += 50) {
            run(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
