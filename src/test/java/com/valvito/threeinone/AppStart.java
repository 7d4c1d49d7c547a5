/*
 * Runs the app's real start-up under Robolectric: the launcher activity named in the manifest is
 * built, then each activity the app starts next is built in turn until a LoginMainActivity
 * appears. When the splash has started nothing yet, the main looper's clock moves on a second at a
 * time. When a screen has requested permissions, they are granted and the result is handed back to
 * it. Every screen passes through show, which runs the looper, draws the decor view into a bitmap,
 * writes it as a PNG named after the activity class and prints the visible texts.
 */
package com.valvito.threeinone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.valvito.threeinone.activity.LoginMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as Android runs it (README "Start"): SyroraApplication, then the launcher, the permission
 * prompt granted as a user grants it, up to the login screen. Each screen shown is saved under
 * target/screens/ and its texts are printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = start(Class.forName(launcher()).asSubclass(Activity.class), new Intent());
        show(screen);
        // waited counts the one-second rounds in which the app started no activity.
        for (int waited = 0; !(screen instanceof LoginMainActivity); ) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                // the splash waits
                assertTrue("the app went on to the login screen", waited++ < 10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                continue;
            }
            screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            show(screen);
            if (shadowOf(screen).getLastRequestedPermission() != null) {
                // the system's permission dialog, answered "allow"
                shadowOf(app).getNextStartedActivity();
                String[] permissions = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
                shadowOf(app).grantPermissions(permissions);
                int[] granted = new int[permissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                // The result goes straight to the activity, with the request code it asked with.
                screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, permissions, granted);
            }
        }
    }

    /** The activity the manifest names for MAIN/LAUNCHER. */
    private static String launcher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first matching activity is used.
        return app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
    }

    /** Saves the screen as a PNG and prints its texts. */
    private static void show(Activity screen) throws Exception {
        // Pending layout and posted work run first, so the capture shows the finished screen.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, screen.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.getClass().getSimpleName() + " (" + file + "): " + texts(decor));
    }
}
