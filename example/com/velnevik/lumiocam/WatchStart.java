/*
 * Runs the watch viewfinder on a 200 dp round watch screen and plays the phone's part against it.
 * It feeds nine JPEG frames and a batch of setting and recording messages, then prints the paths
 * the watch sent back and the two status texts. Finally it draws the whole window into a PNG. Each
 * batch of messages is followed by an idle of the main looper, so that their handlers have run
 * before anything is read back.
 */
package com.velnevik.lumiocam;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PairedPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: Robolectric launches the watch app, CameraActivity, on a round watch screen paired
 * with the stand-in phone, and this host plays the phone. Run it with
 * {@code mvn -B test -Dtest=WatchStart}; the screenshot goes to target/watch-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w200dp-h200dp-round-watch-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchStart {

    @Test
    public void start() throws Exception {
        // Pairing comes before the activity is built, so the viewfinder has a phone to talk to
        // from its first start-up step.
        PairedPhone phone = PairedPhone.pair("phone");
        CameraActivity watch = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // A simulated second passes, so the messages the activity sends within its first second go
        // out before any frame arrives.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Paths run from show 1040 to show 1360 in steps of 40, and the sun moves 30 px a frame,
        // ending at x = 390 on the ninth.
        for (int t = 1; t <= 9; t++) {
            phone.send("show " + (1000 + t * 40), frame(t));
            // Idling after every frame makes the watch handle each one before the next is queued,
            // as a real stream would arrive.
            shadowOf(getMainLooper()).idle();
        }
        // Each entry is a message path with its argument after a space, and none carries a
        // payload.
        String[] paths = {"driveModeChanged 2", "flashModeChanged 1", "backgroundChanged 0",
                "resolutionChanged 1920 x 1080", "recordStarted", "recordTimer 125000"};
        for (String path : paths) {
            phone.send(path, null);
        }
        // A single idle drains the whole batch, so the printouts below see every setting and the
        // recording state already applied.
        shadowOf(getMainLooper()).idle();

        // The list also holds the settings requests and frame acknowledgements that the frames
        // triggered, not only replies to the batch.
        for (MessageEvent message : phone.received()) {
            System.out.println("watch -> phone: " + message.getPath());
        }
        System.out.println("resolution text: " + text(watch, R.id.osd_res_text));
        System.out.println("recording text: " + text(watch, R.id.osd_rec_text));

        // Native graphics mode makes the draw produce real pixels, and the bitmap takes the decor
        // view's laid-out size.
        View screen = watch.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // FileOutputStream does not create the target directory, so it must already exist. PNG is
        // lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/watch-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/watch-screen.png");
    }

    /**
     * Any visibility other than VISIBLE counts as hidden, so INVISIBLE and GONE are both marked.
     */
    private static String text(CameraActivity watch, int id) {
        TextView view = watch.findViewById(id);
        return view.getText() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)");
    }

    /** A 640 x 480 JPEG frame as the phone's camera would send: sky, ground and a moving sun. */
    private static byte[] frame(int t) {
        // The picture is sky blue, with a green ground band from y 320 to the bottom and a yellow
        // sun of radius 50 at height 140.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(110, 170, 230));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(70, 140, 60));
        canvas.drawRect(0, 320, 640, 480, paint);
        paint.setColor(Color.rgb(255, 210, 60));
        canvas.drawCircle(120 + t * 30, 140, 50, paint);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG at quality 80 keeps the payload small, much as compressed camera frames would be.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        return jpeg.toByteArray();
    }
}
