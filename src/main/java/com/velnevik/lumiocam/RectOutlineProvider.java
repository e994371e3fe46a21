/*
 * Supplies a view outline that shrinks a given box by a scale factor about its centre.
 */
package com.velnevik.lumiocam;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RectOutlineProvider extends ViewOutlineProvider  {
    public float left, top, width, height;

    public RectOutlineProvider(float left, float top, float width, float height, final float scale) {
        // Example: left 0, width 100, scale 2 gives width 50 and left 25, so the centre stays at
        // 50.
        this.left = left + (width - width / scale) / 2;
        this.top = top + (height - height / scale) / 2;
        this.width = width / scale;
        this.height = height / scale;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Floor on the start edges and ceil on the end edges round outward, so the clip never cuts
        // into the fractional box.
        outline.setRect((int)Math.floor(left),
                (int)Math.floor(top),
                (int)Math.ceil(left + width),
                (int)Math.ceil(top + height));
    }
}
