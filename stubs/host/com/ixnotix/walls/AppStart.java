// The start: runs the app in its host, Robolectric, the way a user starts it (SplashActivity, the
// launcher), against the server's stand-in on this machine. It lets the app run past the splash
// delay into the dashboard, prints each screen it reaches with its visible texts (and those of a
// dialog over it) and writes a PNG of each under target/. Run it with: mvn -q test -Dtest=AppStart
package com.ixnotix.walls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.utils.Utils;
import com.ixnotix.walls.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(new File(System.getProperty("serverData", "stubs/server/data")));
        try {
            // As on a device, the installed package is signed (the splash logs its key hash).
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.ixnotix.walls", PackageManager.GET_SIGNATURES);
            info.signatures = new Signature[]{new Signature("0123456789abcdef")};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            // The app's server address is a setting: point it at the stand-in.
            Utils.setPref(RuntimeEnvironment.getApplication(), "server_url", server.baseUrl());
            Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            show(splash, "1-splash");
            run(4000);
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next == null) {
                System.out.println("The splash opened no screen.");
                return;
            }
            Activity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
            run(4000);
            show(dashboard, "2-dashboard");
        } finally {
            server.stop();
        }
    }

    /**
     * Lets the app run for this long: the main looper's clock goes on while other threads work.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + file.getAbsolutePath() + ")");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  -- dialog over it --");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
