package com.norveno.tefmo.amps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the manifest's launcher under Robolectric with the stub
 * backend running, saves the screen it reaches to target/start-screen.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Native graphics mode makes draw fill the bitmap with real pixels.
     */
    @Test
    public void start() throws Exception {
        // Started only so the launcher's requests are answered; its handle is not needed.
        SignIn.stub();
        AppDriver app = AppDriver.launch();
        View root = app.current().getWindow().getDecorView();
        // Measured and laid out explicitly, so the view tree has the same 480 by 800 size as the
        // bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality value does not apply to it.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + app.current().getClass().getSimpleName() + " (target/start-screen.png)");
        for (String text : AppDriver.texts(root)) {
            System.out.println("  " + text);
        }
    }
}
