/*
 * Renders the launch screen offscreen with native graphics and writes it to a PNG file; it asserts
 * nothing.
 */
package com.renvenia.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The app's start (not part of the test run): the stand-ins, then LaunchActivity; saves its screen as target/screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppHarness {
    @Test
    public void start() throws Exception {
        View root = launch(null).getWindow().getDecorView();
        // Without a real window the decor view has no size, so it is measured and laid out at
        // exactly 1080×1920 before being drawn into a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
