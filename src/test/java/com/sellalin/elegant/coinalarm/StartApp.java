/*
 * Drives the app screen by screen under Robolectric with native graphics. Each pass builds the
 * activity named by the current intent, runs the looper, and renders its window into a PNG. It
 * then waits up to 30 s for that activity to start another, whose intent feeds the next pass; the
 * chain ends when nothing is started or after ten screens.
 */
package com.sellalin.elegant.coinalarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.sellalin.elegant.coinalarm.UI.LoadingScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command (bash build.sh start), not a test: the host's part of starting the
 * app. With the stand-in servers running, it launches the manifest's launcher activity, follows each
 * activity the app starts, and writes a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws IOException {
        ShadowLog.stream = System.out;
        AppTestSupport.freshApp();
        // The same intent a launcher sends, MAIN with the LAUNCHER category, aimed explicitly at
        // LoadingScreen.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(ApplicationProvider.getApplicationContext(), LoadingScreen.class);
        File screens = new File("target/screens");
        screens.mkdirs();
        // The cap of ten screens stops a chain that keeps starting activities from running
        // forever.
        for (int step = 1; intent != null && step <= 10; step++) {
            Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
            System.out.println("StartApp: screen " + step + ": " + activity.getClass().getName());
            // One second of looper time lets the screen load before it is drawn.
            AppTestSupport.idleFor(1000);
            snapshot(activity, new File(screens, step + "-" + activity.getClass().getSimpleName() + ".png"));
            // the screen waits for the user once it starts nothing by itself within 30 s
            long end = System.currentTimeMillis() + 30000;
            while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                AppTestSupport.idleFor(100);
            }
            // null once the wait ran out, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent must name its component explicitly, since the activity class is resolved
            // from that name.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void snapshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 1080x1920, the bitmap's size, so
        // every PNG has the same dimensions whatever display is emulated.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("StartApp: wrote " + file);
    }
}
