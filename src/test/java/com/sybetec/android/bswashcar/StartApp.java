/*
 * Boots the welcome screen under Robolectric with native graphics and advances the main looper's
 * clock so that screen's delayed work runs. It then builds whichever screen was started, from the
 * recorded intent, draws its decor view into a bitmap and writes that bitmap as a PNG.
 */
package com.sybetec.android.bswashcar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sybetec.android.bswashcar.app.Main.UI.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import android.app.Activity;
import android.content.Intent;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, against the backend named by -Dbswashcar.api (README "Start it"), lets the
 * splash countdown run and saves the screen it lands on to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void launch() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Moves the main looper's clock forward five seconds and runs every task posted with a
        // delay up to then. A screen started from such a task is only recorded after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Robolectric records started screens instead of launching them. If nothing was started,
        // this returns null and the next statement throws NullPointerException.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // The class is looked up from the intent's component name, so whichever screen the welcome
        // screen chose is built. It is built with that same intent, so its extras reach it.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        Activity screen = controller.setup().get();
        // Two more seconds let the new screen's queued main-thread work run before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out decor view. createBitmap throws if either size
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Landed on " + screen.getClass().getSimpleName() + ", saved target/screen.png");
    }
}
