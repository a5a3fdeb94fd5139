// The start: Robolectric stands in for the phone. This gives the device a proximity sensor and lets the
// media player know the raw clips, builds MainActivity, draws its window to target/belt-screen.png and
// prints the texts of the controls it shows. Run it with: mvn test -Dtest=StartApp
package com.ixravio.deno_drives;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * NATIVE graphics mode makes drawing the window put real pixels into the bitmap, so the saved
 * picture shows the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Maximum range of the fake sensor; tests send this value as far and 0 as near.
     */
    static final float PROXIMITY_RANGE = 5f;
    /**
     * Length in milliseconds that every clip reports; tests move the looper forward by it to let a
     * clip end.
     */
    static final int CLIP_MILLIS = 300;

    /** The phone's part: a proximity sensor with a maximum range, and media info for every clip. */
    static void preparePhone() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(SensorBuilder.newBuilder()
                .setType(Sensor.TYPE_PROXIMITY).setMaximumRange(PROXIMITY_RANGE).build());
        // Every clip, whatever its source, gets the same info: CLIP_MILLIS of length and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo(CLIP_MILLIS, 0));
    }

    @Test
    public void start() throws Exception {
        preparePhone();
        View window = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // createBitmap needs a positive width and height, which the window has only after setup
        // has laid it out.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target folder must already exist, as it does after a Maven build.
        try (FileOutputStream out = new FileOutputStream("target/belt-screen.png")) {
            // The quality of 100 has no effect on lossless PNG.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(window);
        System.out.println("Picture: target/belt-screen.png");
    }

    private static void printTexts(View view) {
        // Buttons count, since they are TextViews; only visible ones are printed, walking the
        // children in layout order.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
