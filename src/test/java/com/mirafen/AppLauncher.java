/*
 * Starts the backend replacement with port 0 and sends HTTP through the port it reports, using the
 * JVM proxy properties, then builds MainActivity through its whole lifecycle under Robolectric.
 * After a short wait for background answers, it walks the window's view tree and prints the
 * visible texts. It then lays the window out at 480 x 800, draws it into a bitmap and saves that
 * as PNG. The server is stopped even when a step fails.
 */
package com.mirafen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirafen.activity.MainActivity;
import com.mirafen.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host: the backend replacement, then MainActivity (the manifest's launcher)
 * under Robolectric, pointed at the replacement through the JVM's proxy setting. Prints the texts
 * on the screen and saves a PNG of it as target/main-activity.png. Not a test: run it with
 * mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        BackendServer server = BackendServer.start(0);
        // The proxy is set before the activity starts, so its first requests already reach the
        // replacement.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // The wait lets the app's other threads answer, and idling the main looper then runs
            // whatever they posted.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            View root = controller.get().getWindow().getDecorView();
            System.out.println("MainActivity shows:");
            printTexts(root);
            // An exact 480 x 800 layout fixes the size of the saved picture, whatever display
            // Robolectric gives.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/main-activity.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG ignores the quality value, and try-with-resources closes the stream even if
                // compress throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone hides its whole subtree, so none of its texts are
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
