/*
 * A vertical value picker. configure renders one tick segment and label per entry into a tall
 * bitmap, placed 160*scale px apart inside a CustomScrollView, and lays a window image and two
 * gradients over it. The scroll offset maps to a position as scrollY / (160*scale), rounded when
 * snapToValue is set. That position goes to the listener during drags and during the 100 ms
 * polling after a fling. After a release, a 150 ms delayed check snaps to the nearest index unless
 * a fling started; after a fling, onScrollStopped snaps. A listener must be set before the user
 * touches or flings, because every handler calls it directly.
 */
package com.velnevik.lumiocam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

public class ScrollPicker extends RelativeLayout {

    /* VARIABLES */
    private ScrollListener listener;
    /**
     * One label per row; configure reads labels.get(i) for every i below values.size().
     */
    private List<String> labels;
    /**
     * configure takes the number of rows from the size of this list.
     */
    private List<Float> values;
    /**
     * isScrolling is set by the fling callbacks and cleared on stop, and the delayed snap reads it
     * to stay out of a running fling. isTouching is true after MOVE or SCROLL events and makes the
     * touch handler report values.
     */
    private boolean isScrolling = false, isTouching = false, snapToValue = false;
    private StrokedTextView titleView;
    private RelativeLayout pickerLayout;
    private ImageView valueBar;
    private ImageView windowImage;
    private ImageView upperGradient;
    private ImageView lowerGradient;
    /* -- WIDGETS -- */
    private CustomScrollView scrollView;
    /**
     * Pixel multiplier for every design unit; one value step is 160*scale px of scroll.
     */
    private float scale;
    /**
     * Widens horizontal sizes, so a 160-unit column becomes 240 units.
     */
    private float widthFactor = 1.5f;

    /* CONSTRUCTORS */
    public ScrollPicker(Context context) {
        super(context);
        this.inflateLayout();
    }

    /**
     * configure depends on the child views looked up here.
     */
    public ScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflateLayout();
        /* INIT */
        this.titleView = findViewById(R.id.text_title);
        this.pickerLayout = findViewById(R.id.scrollPickerLayout);
        this.scrollView = findViewById(R.id.scrollPickerScrollView);
        this.valueBar = findViewById(R.id.scroll_value_bar);
        this.windowImage = findViewById(R.id.scrollpicker_window);
        this.upperGradient = findViewById(R.id.scrollpicker_upper_gradient);
        this.lowerGradient = findViewById(R.id.scrollpicker_lower_gradient);
        /* -- END INIT -- */

        /* ---- LISTENERS ---- */
        /* FLING LISTENER */
        this.scrollView.setOnFlingListener(new CustomScrollView.FlingListener() {

            // Marks a fling before the view moves, so a pending release snap (which waits 150 ms)
            // sees isScrolling and skips.
            @Override
            public void onFling() {
                isScrolling = true;
            }

            // Called on each poll while the position still changes. Example: scale 1 and scrollY
            // 400 report 2.5, or 3 with snapping, since round(2.5) = 3.
            @Override
            public void onScrolling() {
                isScrolling = true;
                if(snapToValue)
                    listener.onValueChanged(Math.round(scrollView.getScrollY() / (160.0f * scale)));
                else
                    listener.onValueChanged(scrollView.getScrollY() / (160.0f * scale));

            }

            @Override
            public void onScrollStopped() {
                // Example: scale 1 and scrollY 230 give round(1.4375) = 1, so the view animates to
                // 160 px.
                if(snapToValue) {
                    int value = Math.round(scrollView.getScrollY() / (160.0f * scale));
                    scrollView.smoothScrollTo(0, (int) (value * 160 * scale));
                }
                isScrolling = false;
            }
        });

        /* TOUCH LISTENER */
        this.scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false in every case leaves each event to ScrollView, so it still
                // scrolls and flings.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        listener.onTouchStart();
                        // A fresh press reports no value until the finger moves.
                        isTouching = false;
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Snap to the nearest value once a release did not start a fling
                        Runnable snapIfNoFling = new Runnable() {
                            @Override
                            public void run() {
                                if(!isScrolling && snapToValue) {
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            int value = Math.round(scrollView.getScrollY() / (160.0f * scale));
                                            scrollView.smoothScrollTo(0, (int) (value * 160 * scale));
                                        }
                                    });
                                }
                            }
                        };
                        // The listener runs before ScrollView's own handling of the release, which
                        // is where a fling starts. The 150 ms wait lets onFling set isScrolling
                        // first, and the inner post runs the snap on the scroll view's queue.
                        postDelayed(snapIfNoFling, 150);
                        // Touch end is reported right away, before any delayed snap.
                        listener.onTouchEnd();
                        isTouching = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        isTouching = true;
                        break;

                    case MotionEvent.ACTION_SCROLL:
                        isTouching = true;
                        break;
                }
                // Only MOVE and SCROLL events reach this report, because DOWN, UP and CANCEL clear
                // isTouching.
                if(isTouching) {
                    if(snapToValue)
                        listener.onValueChanged(Math.round(scrollView.getScrollY() / (160.0f * scale)));
                    else
                        listener.onValueChanged(scrollView.getScrollY() / (160.0f * scale));
                    return false;
                }
                return false;
            }
        });
    }

    /* PRIVATE METHODS */
    private int mod(int a, int b) {
        int c = a % b;
        return (c < 0) ? c + b : c;
    }

    private void inflateLayout() {
        // The listener stays null until setScrollPickerListener is called.
        this.listener = null;
        /* INFLATE VIEW */
        View root = inflate(getContext(), R.layout.scroll_picker, null);
        addView(root);
    }

    /**
     * Sizes every child from design units times scale, then draws the scale and the labels into
     * one bitmap shown by valueBar. labels needs at least values.size() entries, and each font
     * size is multiplied by scale.
     */
    public void configure(float scale, List<String> labels, List<Float> values, String title, boolean snapToValue, float evenFontSize, float oddFontSize) {
        /* SET UP FIELDS */
        this.labels = labels;
        this.values = values;
        this.scale = scale;
        this.snapToValue = snapToValue;

        /* CONFIG PICKER */
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The picker is 180*1.5 = 270 by 960 units; at scale 0.5 that is 135 by 480 px.
        params.width = (int)(180 * this.scale * widthFactor);
        params.height = (int)(960 * this.scale);
        pickerLayout.setLayoutParams(params);

        /* CONFIG TITLE VIEW */
        titleView.setText(title);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.scrollPickerLayout);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.scrollPickerLayout);
        titleView.setLayoutParams(params);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 55 * this.scale);
        titleView.setStrokeWidth(6.0f * this.scale);
        titleView.setPadding((int)(24 * this.scale), (int)(-6 * this.scale), (int)(24 * this.scale), (int)(-4 * this.scale));

        /* CONFIG WINDOW IMAGE VIEW */
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = (int)(180 * this.scale * widthFactor);
        params.height = (int)(120 * this.scale * widthFactor);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.scrollPickerLayout);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.scrollPickerLayout);
        // The window is 120*1.5 = 180 units tall and centred on the band from 420 to 540 units:
        // 420 - (180 - 120)/2 = 390. The band's centre at 480 units is where row 0's label sits
        // when scrollY is 0.
        params.topMargin = (int)((420) * this.scale - ((this.scale * 120 * widthFactor) - (this.scale * 120)) / 2.0f);
        params.leftMargin = (int)(this.scale * 0);
        windowImage.setLayoutParams(params);
        windowImage.setScaleType(ImageView.ScaleType.FIT_XY);

        /* CONFIG UPPER GRADIENT */
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = (int)(160 * this.scale * widthFactor);
        // Height 422 - 30 = 392 units, so the upper gradient ends just past the window's top at
        // 390.
        params.height = (int)(422 * this.scale - ((this.scale * 120 * widthFactor) - (this.scale * 120)) / 2.0f);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.scrollPickerLayout);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.scrollPickerLayout);
        params.topMargin = (int)(this.scale * 0);
        params.leftMargin = (int)(this.scale * 10 * widthFactor);
        upperGradient.setLayoutParams(params);
        upperGradient.setScaleType(ImageView.ScaleType.FIT_XY);

        /* CONFIG LOWER GRADIENT */
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = (int)(160 * this.scale * widthFactor);
        params.height = (int)(422 * this.scale - ((this.scale * 120 * widthFactor) - (this.scale * 120)) / 2.0f);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.scrollPickerLayout);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.scrollPickerLayout);
        // Starts at 538 + 30 = 568 units, near the window's bottom at 390 + 180 = 570, and its
        // 392-unit height ends at 960.
        params.topMargin = (int)(this.scale * 538 + ((this.scale * 120 * widthFactor) - (this.scale * 120)) / 2.0f);
        params.leftMargin = (int)(this.scale * 10 * widthFactor);
        lowerGradient.setLayoutParams(params);
        lowerGradient.setScaleType(ImageView.ScaleType.FIT_XY);

        /* CONFIG SCROLL VIEW */
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 240 units wide, indented 15 units to sit inside the 270-unit picker.
        params.width = (int)(160 * this.scale * widthFactor);
        params.height = (int)(960 * this.scale);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.scrollPickerLayout);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.scrollPickerLayout);
        params.topMargin = (int)(this.scale * 0);
        params.leftMargin = (int)(this.scale * 10 * widthFactor);
        scrollView.setLayoutParams(params);

        /* CONFIG VALUE BAR */
        int size = values.size();

        /* CONFIG */
        int width = (int)(160 * this.scale * widthFactor);
        // The height is 160 units per step plus 480 above the first label centre and 480 below the
        // last, half the 960-unit view each. Example: 5 values at scale 1 give 640 + 960 = 1600
        // px.
        int height = (int)((160 * this.scale) * (size - 1) + (2 * (480 * this.scale)));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = width;
        params.height = height;
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.scrollPickerLayout);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.scrollPickerLayout);
        params.topMargin = (int)(this.scale * 0);
        params.leftMargin = (int)(this.scale * 0);
        valueBar.setLayoutParams(params);

        // The bitmap is in pixels and cleared to transparent, so only the drawn pieces show.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bitmap.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Rect bounds = new Rect();

        /* DRAW SCALE */
        Drawable startScale = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.slider_scale_start, null);
        Drawable middleScale = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.slider_scale_middle, null);
        Drawable endScale = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.slider_scale_end, null);

        // Row i covers 400+160i to 560+160i units. Row 0 gets the start piece, the last row the
        // end piece and rows between a middle piece; with one value, start and end both land on
        // the same row.
        for(int i = 0; i < size; i++) {
            if(i == 0) {
                startScale.setBounds(0, (int)(this.scale * 400), (int)(this.scale * 160 * widthFactor), (int)(this.scale * 560));
                startScale.draw(canvas);
            }

            if(i > 0 && i < size - 1) {
                middleScale.setBounds(0, (int)((this.scale * 400) + (i * this.scale * 160)), (int)(this.scale * 160 * widthFactor), (int)((this.scale * 400) + ((i + 1) * this.scale * 160)));
                middleScale.draw(canvas);
            }

            if(i == size - 1) {
                endScale.setBounds(0, (int)((this.scale * 400) + ((size - 1) * this.scale * 160)), (int)(this.scale * 160 * widthFactor), (int)((this.scale * 400) + (size * this.scale * 160)));
                endScale.draw(canvas);
            }


            /* STROKED STRING */
            paint.setStrokeWidth(6.0f * this.scale);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(Color.argb(220, 0, 0, 0));
            // Rows alternate font size by index parity.
            paint.setTextSize((mod(i,2) == 0) ? evenFontSize * this.scale : oddFontSize * this.scale);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            paint.getTextBounds(this.labels.get(i), 0, this.labels.get(i).length(), bounds);
            // Labels are right-aligned at x = 140*1.5 = 210 units. Subtracting exactCenterY, which
            // is negative for glyphs above the baseline, centres the text on 480 + 160i units.
            canvas.drawText(this.labels.get(i), (140 * this.scale * widthFactor), (this.scale * 480) + (i * this.scale * 160) - bounds.exactCenterY(), paint);

            /* STRING */
            paint.setStrokeWidth(0.0f);
            paint.setColor(Color.argb(220, 255, 255, 255));
            paint.getTextBounds(this.labels.get(i), 0, this.labels.get(i).length(), bounds);
            canvas.drawText(this.labels.get(i), (140 * this.scale * widthFactor), (this.scale * 480) + (i * this.scale * 160) - bounds.exactCenterY(), paint);
        }

        // FIT_XY stretches the bitmap to the same width and height already set on valueBar.
        valueBar.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        valueBar.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void setScrollPickerListener(ScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Converts a position to a pixel offset, e.g. 2.0 at scale 1 scrolls to 320. Fractional values
     * are accepted, and nothing here calls the listener.
     */
    public void setValue(float value) {
        this.scrollView.smoothScrollTo(0, (int)(value * 160 * scale));
    }

    /* INTERFACE */
    public interface ScrollListener {
        void onTouchStart();
        void onTouchEnd();
        void onValueChanged(float pos);
    }
}
