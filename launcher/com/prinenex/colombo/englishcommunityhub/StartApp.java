/*
 * Launches MainActivity under Robolectric with native graphics on a 411 by 891 dp screen, lets
 * queued main-thread work run, then draws the window's decor view into a bitmap and writes it out
 * as a PNG. The init provider is set up before the activity is built, just as a device starts
 * providers before any activity.
 */
package com.prinenex.colombo.englishcommunityhub;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.facebook.internal.FacebookInitProvider;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as a phone does (mvn -q -Pstart test) and saves target/screenshot.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        // a device starts the manifest's providers; Robolectric does not
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted to the main looper so that pending layout and UI updates are
        // finished before the snapshot.
        shadowOf(getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The bitmap is sized from the laid-out decor view; a width or height of zero makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
