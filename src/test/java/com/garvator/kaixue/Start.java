/*
 * Resolves the launcher class by name from the package manager's launch intent, so the run follows
 * the manifest rather than a fixed class. It then drives that class through Robolectric's setup
 * lifecycle and draws its decor view with native graphics on the configured 360x640 dp xhdpi
 * screen. The inherited waitFor and texts helpers supply the wait and the on-screen text.
 */
package com.garvator.kaixue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import android.app.Activity;

/**
 * The start command (see README): starts the stand-in servers, launches the manifest's launcher
 * activity, saves its window as target/start.png and prints the texts on screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTestBase {
    @Test
    public void start() throws Exception {
        // Null when the manifest declares no launcher activity for the package; the next line
        // would then fail with a NullPointerException.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garvator.kaixue");
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out decor view, because a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and a missing target folder
        // gives FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(launcher.getSimpleName() + " on screen: " + texts(root) + "\nwindow saved as target/start.png");
    }
}
