package android.support.wearable.activity;

import android.app.Activity;

/**
 * Stand-in for the Wear support library's WearableActivity, which no registry here serves: a plain
 * Activity. The ambient-mode support of the real class is not used by this app.
 */
public class WearableActivity extends Activity {
}
