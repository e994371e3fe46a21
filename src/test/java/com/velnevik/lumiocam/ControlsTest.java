/*
 * Exercises the phone-side widgets one at a time inside a bare activity on a 480 x 1000 dp screen.
 * The widgets are the scroll picker and its scroll view, three kinds of settings rows and the rect
 * outline provider. Each test builds a widget, configures it through its public calls, then
 * advances the main looper in 10 ms steps, redrawing the window after each. Callbacks from pickers
 * and scroll views are recorded as strings in one shared list, so a test can check both which
 * events came and in what order.
 */
package com.velnevik.lumiocam;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The phone-side controls, each created from its layout and driven through its public calls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {

    /**
     * JUnit makes a new instance for every test, so each test gets its own activity and an empty
     * heard list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    /** Lets time pass frame by frame, drawing each: Robolectric draws none by itself. */
    private void frames(int millis) {
        // One bitmap-backed canvas of the window's size is reused for every step, and it is sized
        // once, after layout.
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < millis; t += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            root.draw(canvas);
        }
    }

    private void settle() {
        // 500 steps of 10 ms, long enough for every scroll and animation in these tests to finish.
        frames(5000);
    }

    private ScrollPicker picker(int entries, boolean snapToValue) {
        ScrollPicker picker = new ScrollPicker(activity, Robolectric.buildAttributeSet().build());
        List<String> labels = new ArrayList<>();
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < entries; i++) {
            // Labels double from 100, so five entries read 100 to 1600. Each value is the entry's
            // index as a float.
            labels.add(String.valueOf(100 << i));
            values.add((float) i);
        }
        picker.configure(1f, labels, values, "ISO", snapToValue, 40f, 30f);
        picker.setScrollPickerListener(new ScrollPicker.ScrollListener() {
            @Override
            public void onTouchStart() {
                heard.add("touchStart");
            }

            @Override
            public void onTouchEnd() {
                heard.add("touchEnd");
            }

            @Override
            public void onValueChanged(float pos) {
                heard.add("value " + pos);
            }
        });
        // Settling after setContentView lets layout and the first draws run before the test reads
        // sizes or scroll positions.
        activity.setContentView(picker);
        settle();
        return picker;
    }

    private static CustomScrollView scrollView(ScrollPicker picker) {
        return picker.findViewById(R.id.scrollPickerScrollView);
    }

    private static void touch(CustomScrollView view, int action) {
        // Down, move and up all use the same point, so the gesture moves nothing and only the
        // release behaviour is tested.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, 400, 0));
    }

    @Test
    public void scrollPickerDrawsItsBarScrollsAndSnaps() {
        ScrollPicker picker = picker(5, true);
        ImageView bar = picker.findViewById(R.id.scroll_value_bar);
        assertEquals(1600, bar.getLayoutParams().height);
        Bitmap drawn = ((BitmapDrawable) bar.getDrawable()).getBitmap();
        // Per these checks, a point high in the bar is fully transparent, while the row at y 480
        // holds label 0, drawn with red above 200.
        assertEquals(0, Color.alpha(drawn.getPixel(120, 100)));
        int brightest = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            brightest = Math.max(brightest, Color.red(drawn.getPixel(x, 480)));
        }
        assertTrue("label 0 is drawn on its row", brightest > 200);

        CustomScrollView scrollView = scrollView(picker);
        picker.setValue(2);
        settle();
        // Value 2 scrolls to 320, which is 160 px per entry.
        assertEquals(320, scrollView.getScrollY());

        // From 350, 30 px past entry 2, a touch in place snaps back to 320 and reports value 2.0
        // between touchStart and touchEnd.
        scrollView.scrollTo(0, 350);
        touch(scrollView, MotionEvent.ACTION_DOWN);
        touch(scrollView, MotionEvent.ACTION_MOVE);
        touch(scrollView, MotionEvent.ACTION_UP);
        settle();
        assertEquals(Arrays.asList("touchStart", "value 2.0", "touchEnd"), heard);
        assertEquals(320, scrollView.getScrollY());

        // a fling that ends between entries settles on the nearest one
        scrollView = scrollView(picker(20, true));
        scrollView.scrollTo(0, 350);
        scrollView.fling(1500);
        settle();
        assertTrue(scrollView.getScrollY() > 350);
        assertEquals(0, scrollView.getScrollY() % 160);
    }

    @Test
    public void customScrollViewCapsFlingSpeedAndReportsItsCourse() {
        // Both upward flings start at 6000 on fresh pickers; equal ends show that -5000 travels no
        // further than -3200.
        int[] speeds = {-5000, -3200};
        int[] ends = new int[2];
        CustomScrollView scrollView = null;
        for (int i = 0; i < 2; i++) {
            // The heard list carries over between the two passes, so its first entry belongs to
            // the first fling and its last to the second.
            scrollView = scrollView(picker(40, false));
            scrollView.setOnFlingListener(new CustomScrollView.FlingListener() {
                @Override
                public void onFling() {
                    heard.add("fling");
                }

                @Override
                public void onScrolling() {
                    heard.add("scrolling");
                }

                @Override
                public void onScrollStopped() {
                    heard.add("stopped");
                }
            });
            scrollView.scrollTo(0, 6000);
            scrollView.fling(speeds[i]);
            settle();
            ends[i] = scrollView.getScrollY();
        }
        assertTrue(ends[0] < 6000);
        assertEquals(ends[1], ends[0]);
        assertEquals("fling", heard.get(0));
        assertTrue(heard.contains("scrolling"));
        assertEquals("stopped", heard.get(heard.size() - 1));

        // a second fling from where the first stopped is not reported stopped at once
        heard.clear();
        scrollView.fling(3000);
        // Idling without letting time pass runs only what is already due, so the fling is reported
        // but no scrolling yet.
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("fling"), heard);
        settle();
        assertEquals(Arrays.asList("fling", "scrolling"), heard.subList(0, 2));
        assertEquals("stopped", heard.get(heard.size() - 1));
    }

    /**
     * One listener serves both row kinds and records their arrow clicks in order.
     */
    private static class ArrowListener implements SettingsRow.ButtonListener, SettingsStorage.ButtonListener {
        final List<String> clicks = new ArrayList<>();

        @Override
        public void onLeftClick() {
            clicks.add("left");
        }

        @Override
        public void onRightClick() {
            clicks.add("right");
        }
    }

    private static int background(View row) {
        // Reads the solid colour that the row set on its GradientDrawable background.
        return ((GradientDrawable) row.getBackground()).getColor().getDefaultColor();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsRowSizesTurnsItsValueAndCallsItsArrows() {
        // With the choreographer paused, animations advance only as the frames helper moves the
        // clock.
        ShadowChoreographer.setPaused(true);
        SettingsRow row = new SettingsRow(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rowTitle, "ISO").addAttribute(R.attr.rowValue, "100").build());
        row.applyLayout(0.5f, 100f, false, "ISO", R.mipmap.osd_big_drive_single);
        View layout = row.findViewById(R.id.settingsRow);
        assertEquals(1170, layout.getLayoutParams().width);
        assertEquals(110, layout.getLayoutParams().height);
        assertEquals(Color.parseColor("#D5DCE3"), background(layout));
        assertEquals("ISO", text(row, R.id.settingsRowTitle));

        // A second argument of 0 sets the text at once; 2 turns the value with positive rotation
        // and swaps the text only when the turn ends.
        row.setValue("100", 0);
        assertEquals("100", text(row, R.id.settingsRowValueText));
        View value = row.findViewById(R.id.settingsRowValueText);
        row.setValue("200", 2);
        frames(80);
        assertTrue(value.getRotationY() > 0);
        assertEquals("100", text(row, R.id.settingsRowValueText));
        settle();
        assertEquals("200", text(row, R.id.settingsRowValueText));
        // An argument of 1 turns it the other way, and at rest the rotation is back to 0.
        row.setValue("400", 1);
        frames(80);
        assertTrue(value.getRotationY() < 0);
        settle();
        assertEquals("400", text(row, R.id.settingsRowValueText));
        assertEquals(0f, value.getRotationY(), 0f);

        ArrowListener listener = new ArrowListener();
        row.setSettingsRowListener(listener);
        row.findViewById(R.id.settingsRowButtonLeft).performClick();
        row.findViewById(R.id.settingsRowButtonRight).performClick();
        assertEquals(Arrays.asList("left", "right"), listener.clicks);

        // a row made in code works the same
        SettingsRow made = new SettingsRow(activity);
        made.applyLayout(0.5f, 0f, true, "WB", R.mipmap.osd_big_drive_single);
        made.setValue("Auto", 0);
        assertEquals("Auto", text(made, R.id.settingsRowValueText));
        made.setSettingsRowListener(listener);
        made.findViewById(R.id.settingsRowButtonLeft).performClick();
        assertEquals(Arrays.asList("left", "right", "left"), listener.clicks);
    }

    @Test
    public void settingsStorageSizesSetsItsValueAndCallsItsArrow() {
        SettingsStorage row = new SettingsStorage(activity, Robolectric.buildAttributeSet().build());
        row.applyLayout(0.5f, 100f, true, "Storage", R.mipmap.osd_big_drive_single);
        View layout = row.findViewById(R.id.settingsStorage);
        assertEquals(1170, layout.getLayoutParams().width);
        assertEquals(110, layout.getLayoutParams().height);
        assertEquals(Color.parseColor("#F2CF8A"), background(layout));

        // With false the value is set at once; with true it changes only after the animation
        // settles.
        row.setValue("12 GB", false);
        assertEquals("12 GB", text(row, R.id.settingsStorageRowValueText));
        row.setValue("11 GB", true);
        assertEquals("12 GB", text(row, R.id.settingsStorageRowValueText));
        settle();
        assertEquals("11 GB", text(row, R.id.settingsStorageRowValueText));

        ArrowListener listener = new ArrowListener();
        row.setSettingsRowListener(listener);
        row.findViewById(R.id.settingsStorageRowButtonRight).performClick();
        assertEquals(Arrays.asList("right"), listener.clicks);

        // a row made in code works the same
        SettingsStorage made = new SettingsStorage(activity);
        made.applyLayout(0.5f, 0f, false, "Storage", R.mipmap.osd_big_drive_single);
        made.setValue("8 GB", false);
        assertEquals("8 GB", text(made, R.id.settingsStorageRowValueText));
        made.setSettingsRowListener(listener);
        made.findViewById(R.id.settingsStorageRowButtonRight).performClick();
        assertEquals(Arrays.asList("right", "right"), listener.clicks);
    }

    @Test
    public void settingsInfoShowsItsRowAndValue() {
        SettingsInfo info = new SettingsInfo(activity, Robolectric.buildAttributeSet().build());
        // setRow applies the size, colour and title in one call; the value is set separately.
        info.setRow(0.5f, 100f, true, "Battery", R.mipmap.osd_big_drive_single);
        View layout = info.findViewById(R.id.settingsInfo);
        assertEquals(1170, layout.getLayoutParams().width);
        assertEquals(Color.parseColor("#F2CF8A"), background(layout));
        assertEquals("Battery", text(info, R.id.settingsInfoRowTitle));
        info.setValue("80 %");
        assertEquals("80 %", text(info, R.id.settingsInfoRowValueText));

        // a row made in code works the same
        SettingsInfo made = new SettingsInfo(activity);
        made.setRow(0.5f, 0f, false, "Lens", R.mipmap.osd_big_drive_single);
        made.setValue("35 mm");
        assertEquals("35 mm", text(made, R.id.settingsInfoRowValueText));
    }

    @Test
    public void rectOutlineShrinksAboutTheCentreAndRoundsOutward() {
        Outline outline = new Outline();
        // The size is divided by 2 about the centre: width 100 gives 25 to 75 around 50, and
        // height 101 gives 25.25 to 75.75 around 50.5, rounded outward to 25 to 76.
        new RectOutlineProvider(0, 0, 100, 101, 2).getOutline(new View(activity), outline);
        Rect rect = new Rect();
        outline.getRect(rect);
        assertEquals(new Rect(25, 25, 75, 76), rect);
    }
}
