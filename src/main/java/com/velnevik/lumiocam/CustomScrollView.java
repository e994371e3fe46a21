/*
 * A ScrollView that caps fling speed and, when a FlingListener is set, reports each fling and then
 * samples getScrollY() every 100 ms. It calls onScrolling while the position keeps changing and
 * onScrollStopped once two samples in a row are equal. lastScrollY carries the previous sample
 * from one poll to the next.
 */
package com.velnevik.lumiocam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private FlingListener flingListener;
    private int lastScrollY;

    public CustomScrollView(Context context) {
        this(context, null, 0);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Example: velocityY = -5000 gives min(5000, 3200) * -1 = -3200, and 0 stays 0 because
     * signum(0) is 0.
     */
    @Override
    public void fling(int velocityY) {
        // Fling velocity is capped at 3200 in either direction
        super.fling((int)((Math.min(Math.abs(velocityY), 3200)) * (Math.signum(velocityY))));
        if(flingListener != null) {
            flingListener.onFling();
            // Polling starts only when a listener is set, and its first sample comes 100 ms after
            // the fling.
            postDelayed(scrollChecker, 100);
        }
    }

    // Polls the scroll position every 100 ms until it stops changing
    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            int newScrollY = getScrollY();

            // The scroll counts as stopped when two samples 100 ms apart are equal; otherwise the
            // new position is stored and another poll is queued.
            if(lastScrollY - newScrollY == 0) {
                flingListener.onScrollStopped();
                // Removing the callback also drops any other queued copy of this runnable, such as
                // one posted by a second fling.
                removeCallbacks(scrollChecker);
            } else {
                lastScrollY = getScrollY();
                flingListener.onScrolling();
                postDelayed(scrollChecker,100);
            }
        }
    };

    public FlingListener getOnFlingListener() {
        return flingListener;
    }

    public void setOnFlingListener(FlingListener listener) {
        this.flingListener = listener;
    }

    /* INTERFACE */
    public interface FlingListener {
        void onFling();
        void onScrolling();
        void onScrollStopped();
    }
}
