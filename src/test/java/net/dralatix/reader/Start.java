/*
 * Runs the app from its launcher activity, then saves each showing window as a PNG under
 * target/screenshots and prints its texts. The main looper is driven by hand: five seconds of
 * looper time, a real pause for the IO threads, then a last idle for what they posted.
 */
package net.dralatix.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import net.dralatix.reader.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as README gives it: the book server stand-in on loopback, then the manifest's
 * launcher activity; the main looper runs as on a phone. Each window shown is saved as a PNG
 * under target/screenshots and its texts are printed. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ServerTestBase {
    /**
     * Numbers the saved files in the order they are taken, starting from 1 in each run.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setPackage("net.dralatix.reader");
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Five seconds of looper time let the splash's timers run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Real time for the request threads to answer; the idle after it runs what they posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        save(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        // A dialog shown over the splash is saved as a window of its own.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save("dialog", dialog.getWindow().getDecorView());
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("started: " + next.getComponent().getClassName());
        }
    }

    private void save(String name, View view) throws Exception {
        // Sized from the laid-out decor view; drawing yields real pixels because the class runs
        // with native graphics.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + (++shot) + "-" + name + ".png");
        // mkdirs creates target/screenshots when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window " + name + " -> " + file + "\n  texts: " + texts(view));
    }
}
