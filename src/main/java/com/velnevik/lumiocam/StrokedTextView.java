package com.velnevik.lumiocam;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text gets a dark outline drawn under it, as ScrollPicker draws its labels: a
 * dark stroked pass first, then the text in its own colour on top.
 */
public class StrokedTextView extends TextView {

    private float strokeWidth = 0;
    private boolean drawingStroke = false;

    public StrokedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        invalidate();
    }

    @Override
    public void invalidate() {
        // The colour swaps in onDraw must not schedule another draw.
        if (!drawingStroke) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0) {
            drawingStroke = true;
            ColorStateList fill = getTextColors();
            getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
            getPaint().setStrokeWidth(strokeWidth);
            setTextColor(Color.argb(220, 0, 0, 0));
            super.onDraw(canvas);
            getPaint().setStyle(Paint.Style.FILL);
            getPaint().setStrokeWidth(0);
            setTextColor(fill);
            drawingStroke = false;
        }
        super.onDraw(canvas);
    }
}
