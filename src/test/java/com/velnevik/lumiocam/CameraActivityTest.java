/*
 * Drives the watch viewfinder activity through a paired phone. Each test launches the activity,
 * sends message paths with optional JPEG payloads, and checks visibility, texts, icons and the
 * paths the watch sent back. Every send idles the main looper once, so a check straight after it
 * sees the handled message. sent() clears the phone's received list, so each comparison covers
 * only the traffic since the previous call. A fresh phone is paired before every test, and each
 * test must call launch before it touches any view.
 */
package com.velnevik.lumiocam;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PairedPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** The viewfinder, run through CameraActivity as the start launches it, paired with a phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w200dp-h200dp-round-watch-xhdpi")
public class CameraActivityTest {

    private PairedPhone phone;
    private ActivityController<CameraActivity> controller;
    private CameraActivity watch;

    @Before
    public void pair() {
        // Runs before every test, so each starts paired; the unpaired case undoes this itself
        // before launching.
        phone = PairedPhone.pair("phone");
    }

    private void launch() {
        // setup() runs create, start, resume and makes the activity visible, so views exist and
        // the lifecycle start-up messages are queued.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        watch = controller.get();
        // The idle lets any work the activity posted during start-up run before the test's first
        // check.
        idle();
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Lets time pass in small steps, so that each animation frame runs. */
    private void frames(int millis) {
        // Time is rounded up to whole 10 ms steps, so 70 runs seven steps and 75 runs eight, 80 ms
        // in all.
        for (int t = 0; t < millis; t += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private void send(String path) {
        send(path, null);
    }

    private void send(String path, byte[] data) {
        phone.send(path, data);
        idle();
    }

    /** The paths that the phone received since the last call. */
    private List<String> sent() {
        List<String> paths = new ArrayList<>();
        for (MessageEvent message : phone.received()) {
            paths.add(message.getPath());
        }
        // This clears the list that received() returns, so the next call starts empty and does not
        // report the same paths twice.
        phone.received().clear();
        return paths;
    }

    private int visibility(int id) {
        return watch.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) watch.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Compares resource ids rather than bitmaps, via the drawable's shadow, which records the
        // id it was loaded from.
        return shadowOf(((ImageView) watch.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void touch(int id, int action, float x) {
        // Down time and event time are both 0 and y is fixed at 10, so x is the only coordinate
        // that varies between events.
        watch.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes an all-black image of the given size with the JDK's ImageIO, so payloads need no
        // Android drawing.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** The preview and the controls that the first frame reveals. */
    private static final int[] CONTROLS = {R.id.preview_view, R.id.button_photo, R.id.button_video,
            R.id.osd_drive_icon, R.id.osd_flash_icon, R.id.osd_res_text};

    /**
     * These are the requests, in this order, that the watch sends on the first frame after each
     * start, as the frame test checks twice.
     */
    private static final List<String> SETTINGS_REQUESTS = Arrays.asList(
            "getBackground", "getWearDriveMode", "getFlashMode", "getResolution", "getRecordingStatus");

    @Test
    public void startAppliesDefaultsFindsThePhoneAndListens() {
        launch();
        // Before any setting arrives, the views show the default background, single drive, flash
        // off and no preview.
        assertEquals(R.mipmap.background, icon(R.id.background));
        assertEquals(R.mipmap.osd_big_drive_single, icon(R.id.osd_drive_icon));
        assertEquals(R.mipmap.osd_big_flash_off, icon(R.id.osd_flash_icon));
        assertEquals(View.INVISIBLE, visibility(R.id.preview_view));

        // Phone messages are already handled and the icons are already clickable, with presses
        // sent in click order.
        send("recordStarted");
        assertEquals(View.VISIBLE, visibility(R.id.osd_rec_icon));
        watch.findViewById(R.id.osd_drive_icon).performClick();
        watch.findViewById(R.id.osd_flash_icon).performClick();
        assertEquals(Arrays.asList("pressDriveMode", "pressFlashMode"), sent());
    }

    @Test
    public void lifecycleTalksToThePhone() {
        launch();
        // The first second brings running, startPreview and start; the next brings running and
        // startPreview without start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("running", "startPreview", "start"), sent());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("running", "startPreview"), sent());

        // A pause sends stop and a resume sends start, each as a single message.
        controller.pause();
        assertEquals(Collections.singletonList("stop"), sent());
        controller.resume();
        assertEquals(Collections.singletonList("start"), sent());
        // the phone spoke within the second, so no second start
        send("start");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("running", "startPreview"), sent());

        // Pause and stop each send their own stop, and stopping moves the task to the back.
        controller.pause().stop();
        idle();
        assertEquals(Arrays.asList("stop", "stop"), sent());
        assertTrue(shadowOf(watch).isTaskMovedToBack());

        // After destroy, messages no longer reach the views: the resolution text keeps its empty
        // start value.
        controller.destroy();
        send("resolutionChanged 4K");
        assertEquals("", text(R.id.osd_res_text));
    }

    @Test
    public void messagesAreDroppedWhileNoPhoneIsKnown() {
        // Unpairing comes before launch; two seconds of start-up, a click and a pause, which send
        // messages when paired, produce none here.
        PairedPhone.unpair();
        launch();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        watch.findViewById(R.id.osd_drive_icon).performClick();
        controller.pause();
        assertEquals(Collections.emptyList(), sent());
    }

    @Test
    public void framesShowRevealControlsAndAreAcknowledged() throws Exception {
        launch();
        byte[] frame = jpeg(640, 480);
        // Nine frames are sent with an idle after each, so every one is handled before the checks.
        for (int t = 1; t <= 9; t++) {
            send("show " + t, frame);
        }
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) watch.findViewById(R.id.preview_view)).getDrawable();
        // The shown bitmap keeps the full 480 px height, so the decoded frame is displayed
        // unscaled.
        assertEquals(480, shown.getBitmap().getHeight());
        for (int id : CONTROLS) {
            assertEquals(View.VISIBLE, visibility(id));
        }
        // settings asked once, at the first frame; only the 1st and 9th frames acknowledged
        List<String> expected = new ArrayList<>(SETTINGS_REQUESTS);
        expected.addAll(Arrays.asList("received 1", "received 9"));
        assertEquals(expected, sent());

        // After stop, a further frame reveals nothing and is not acknowledged: the preview and
        // photo button stay invisible.
        send("stop");
        send("show 10", frame);
        assertEquals(View.INVISIBLE, visibility(R.id.preview_view));
        assertEquals(View.INVISIBLE, visibility(R.id.button_photo));
        // A new start followed by a frame shows the preview again and repeats the settings
        // requests, again with no acknowledgement for that frame.
        send("start");
        send("show 11", frame);
        assertEquals(View.VISIBLE, visibility(R.id.preview_view));
        assertEquals(SETTINGS_REQUESTS, sent());
    }

    @Test
    public void driveFlashAndBackgroundChangesSetIconsAndAreSaved() {
        launch();
        // The tests expect drive 3 to map to timer10, flash 4 to redeye and background 0 to
        // leather.
        send("driveModeChanged 3");
        send("flashModeChanged 4");
        send("backgroundChanged 0");
        assertEquals(R.mipmap.osd_big_drive_timer10, icon(R.id.osd_drive_icon));
        assertEquals(R.mipmap.osd_big_flash_redeye, icon(R.id.osd_flash_icon));
        assertEquals(R.mipmap.background_leather, icon(R.id.background));

        // out of range: icon kept, value saved; no number: nothing changes
        send("driveModeChanged 7");
        send("flashModeChanged auto");
        assertEquals(R.mipmap.osd_big_drive_timer10, icon(R.id.osd_drive_icon));
        assertEquals(R.mipmap.osd_big_flash_redeye, icon(R.id.osd_flash_icon));
        // The stored 7 shows that the number is saved even though no icon matches it, while flash
        // stays 4 because auto carried no number.
        controller.pause();
        // Mode 0 is MODE_PRIVATE, the same file the activity writes.
        SharedPreferences saved = watch.getSharedPreferences(CameraActivity.PREFS_NAME, 0);
        assertEquals(7, saved.getInt("wearDriveModeSettings", -1));
        assertEquals(4, saved.getInt("wearFlashModeSettings", -1));
        assertEquals(0, saved.getInt("wearBackgroundSettings", -1));
    }

    @Test
    public void settingsSurviveARelaunch() {
        launch();
        send("driveModeChanged 2");
        send("flashModeChanged 3");
        send("backgroundChanged 0");
        // The full teardown ends this instance; the relaunch below must restore drive 2 as timer5
        // and flash 3 as torch from the saved values.
        controller.pause().stop().destroy();

        launch();
        assertEquals(R.mipmap.osd_big_drive_timer5, icon(R.id.osd_drive_icon));
        assertEquals(R.mipmap.osd_big_flash_torch, icon(R.id.osd_flash_icon));
        assertEquals(R.mipmap.background_leather, icon(R.id.background));
    }

    @Test
    public void resolutionTextKeepsTheRestOfTheLine() {
        launch();
        // Everything after the first space becomes the text, inner spaces included.
        send("resolutionChanged 1920 x 1080");
        assertEquals("1920 x 1080", text(R.id.osd_res_text));
        send("resolutionChanged 4K");
        assertEquals("4K", text(R.id.osd_res_text));
    }

    @Test
    public void recordingSwapsResolutionForDotAndTimer() {
        launch();
        send("recordStarted");
        assertEquals(View.INVISIBLE, visibility(R.id.osd_res_text));
        assertEquals(View.VISIBLE, visibility(R.id.osd_rec_icon));
        assertEquals(View.VISIBLE, visibility(R.id.osd_rec_text));
        send("recordTimer 125000");
        // 125000 ms is 125 s, that is 2 min 5 s, shown as minutes and seconds with two digits
        // each.
        assertEquals("02:05", text(R.id.osd_rec_text));
        send("recordStopped");
        assertEquals(View.VISIBLE, visibility(R.id.osd_res_text));
        assertEquals(View.INVISIBLE, visibility(R.id.osd_rec_icon));
        assertEquals(View.INVISIBLE, visibility(R.id.osd_rec_text));

        // Once recording has stopped, a recordTimer argument that is not a number goes into the
        // resolution text, and the timer text keeps its last value.
        send("recordTimer HDR");
        assertEquals("HDR", text(R.id.osd_res_text));
        assertEquals("02:05", text(R.id.osd_rec_text));
    }

    @Test
    public void manualModeWarningHidesPreviewAndHoldsRecordingViews() throws Exception {
        launch();
        // A small frame first reveals the controls, so the warning's hiding of them can be seen.
        send("show 1", jpeg(64, 48));
        send("manualModeDetected");
        assertEquals(View.VISIBLE, visibility(R.id.osd_warning_text));
        for (int id : CONTROLS) {
            assertEquals(View.INVISIBLE, visibility(id));
        }
        // While the warning is up, recordStarted does not show the dot or the resolution text, but
        // the resolution text still takes the new value.
        send("recordStarted");
        send("recordTimer HDR");
        assertEquals(View.INVISIBLE, visibility(R.id.osd_rec_icon));
        assertEquals(View.INVISIBLE, visibility(R.id.osd_res_text));
        assertEquals("HDR", text(R.id.osd_res_text));

        // The next frame clears the warning; after stop, a new warning is ignored.
        send("show 2", jpeg(64, 48));
        assertEquals(View.INVISIBLE, visibility(R.id.osd_warning_text));
        send("stop");
        send("manualModeDetected");
        assertEquals(View.INVISIBLE, visibility(R.id.osd_warning_text));
    }

    @Test
    public void photoButtonReportsDownUpAndExit() {
        launch();
        // A down alone swaps in the pressed icon.
        touch(R.id.button_photo, MotionEvent.ACTION_DOWN, 10);
        assertEquals(R.mipmap.button_photo_pressed, icon(R.id.button_photo));
        // a drift of 25 px stays within 20 dp (40 px at xhdpi)
        touch(R.id.button_photo, MotionEvent.ACTION_MOVE, 35);
        touch(R.id.button_photo, MotionEvent.ACTION_UP, 35);
        assertEquals(R.mipmap.button_photo, icon(R.id.button_photo));
        assertEquals(Arrays.asList("pressPhotoButtonDOWN", "pressPhotoButtonUP"), sent());

        // A 50 px drift passes the 40 px limit, so the move restores the plain icon and the
        // release reports EXIT instead of UP.
        touch(R.id.button_photo, MotionEvent.ACTION_DOWN, 10);
        touch(R.id.button_photo, MotionEvent.ACTION_MOVE, 60);
        assertEquals(R.mipmap.button_photo, icon(R.id.button_photo));
        touch(R.id.button_photo, MotionEvent.ACTION_UP, 60);
        assertEquals(Arrays.asList("pressPhotoButtonDOWN", "pressPhotoButtonEXIT"), sent());
    }

    @Test
    public void videoButtonReportsReleaseAndCancelsSilently() {
        launch();
        // Unlike the photo button, a down sends nothing; only a release within the limit sends UP.
        touch(R.id.button_video, MotionEvent.ACTION_DOWN, 10);
        assertEquals(R.mipmap.button_rec_pressed, icon(R.id.button_video));
        touch(R.id.button_video, MotionEvent.ACTION_MOVE, 35);
        touch(R.id.button_video, MotionEvent.ACTION_UP, 35);
        assertEquals(R.mipmap.button_rec, icon(R.id.button_video));
        assertEquals(Collections.singletonList("pressVideoButtonUP"), sent());

        // Past the drift limit the video press is dropped without any message.
        touch(R.id.button_video, MotionEvent.ACTION_DOWN, 10);
        touch(R.id.button_video, MotionEvent.ACTION_MOVE, 60);
        assertEquals(R.mipmap.button_rec, icon(R.id.button_video));
        touch(R.id.button_video, MotionEvent.ACTION_UP, 60);
        assertEquals(Collections.emptyList(), sent());
    }

    @Test
    public void photoCapturedFlashesTheShutter() throws Exception {
        launch();
        send("show 1", jpeg(640, 480));
        // frames follow the clock, so the fade can be watched step by step
        ShadowChoreographer.setPaused(true);
        // The shutter appears at once at 300 px height, once a frame has been shown.
        send("photoCaptured");
        View shutter = watch.findViewById(R.id.cameraShutter);
        assertEquals(View.VISIBLE, shutter.getVisibility());
        assertEquals(300, shutter.getLayoutParams().height);
        // At 70 ms the shutter is still fully opaque; by 140 ms it has been hidden.
        frames(70);
        assertEquals(1f, shutter.getAlpha(), 0f);
        frames(70);
        assertEquals(View.INVISIBLE, shutter.getVisibility());
    }

    @Test
    public void resultImageIsShownInThePreview() throws Exception {
        launch();
        // The result image is shown even though no frame came first, and its width of 320 proves
        // it is the result and not an earlier picture.
        send("result", jpeg(320, 240));
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) watch.findViewById(R.id.preview_view)).getDrawable();
        assertEquals(320, shown.getBitmap().getWidth());
        // The bitmap handed to the view must stay usable after the handler returns.
        assertFalse(shown.getBitmap().isRecycled());
    }
}
