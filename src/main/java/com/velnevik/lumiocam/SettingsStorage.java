/*
 * Builds a settings row for a storage entry: an icon, a title, a value text and one image button
 * on the right. The constructor inflates the layout and finds its views. applyLayout must then
 * size and place each view from a scale factor, following the same factors as the two-button
 * settings row. setValue replaces the value text, with or without a flip animation. A button press
 * goes to the ButtonListener set through setSettingsRowListener.
 */
package com.velnevik.lumiocam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingsStorage extends RelativeLayout  implements View.OnClickListener{
    /**
     * Has only onRightClick, because this row has a single button.
     */
    public interface ButtonListener {
        public void onRightClick();
    };

    /**
     * Stays null until setSettingsRowListener is called, and onClick uses it unchecked, so it must
     * be set before the button is pressed.
     */
    private ButtonListener listener;

    private RelativeLayout rowLayout;
    private ImageView iconView;
    private TextView titleText, valueText;
    private ImageButton rightButton;

    /**
     * Records the flag from the last applyLayout call; isHighlighted returns it, and it is false
     * before the first call.
     */
    private boolean selected;

    private final int defaultHeight = 150;

    public SettingsStorage(Context context) {
        this(context, null);
    }

    public SettingsStorage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before the findViewById calls, which look up views inside the layout that
        // initView inflates.
        initView();

        rowLayout = findViewById(R.id.settingsStorage);
        titleText = findViewById(R.id.settingsStorageRowTitle);
        valueText = findViewById(R.id.settingsStorageRowValueText);
        iconView = findViewById(R.id.settingsStorageRowIcon);
        rightButton = findViewById(R.id.settingsStorageRowButtonRight);

        // Turns off the click sound on the button.
        rightButton.setSoundEffectsEnabled(false);

        rightButton.setOnClickListener(this);
    }

    private void initView() {
        listener = null;
        addView(inflate(getContext(), R.layout.settings_storage, null));
    }

    /**
     * The row is 2141 by 220 times baseWidth plus Shift in width. Example: baseWidth 0.5 and Shift
     * 100 give (int)1170.5 = 1170 by 110 px.
     */
    public void applyLayout(float baseWidth, float Shift, boolean selected, String title, int iconResId) {
        RelativeLayout.LayoutParams settingsRowWrapLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        settingsRowWrapLayout.width = (int) (2141f * baseWidth + Shift);
        settingsRowWrapLayout.height = (int) (220f * baseWidth);
        rowLayout.setLayoutParams(settingsRowWrapLayout);

        this.selected = selected;

        if (selected)
            rowLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corner_settings_row_odd));
        else
            rowLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corner_settings_row));

        RelativeLayout.LayoutParams settingsRowIconLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        settingsRowIconLayout.height = settingsRowIconLayout.width = (int)(120f * baseWidth);
        settingsRowIconLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.settingsRow);
        settingsRowIconLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.settingsRow);
        settingsRowIconLayout.leftMargin = settingsRowIconLayout.topMargin = (int)(50f * baseWidth);
        iconView.setLayoutParams(settingsRowIconLayout);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setImageResource(iconResId);

        RelativeLayout.LayoutParams settingsRowTitleLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        settingsRowTitleLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.settingsStorage);
        settingsRowTitleLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.settingsStorage);
        settingsRowTitleLayout.leftMargin = (int)(200f * baseWidth);
        settingsRowTitleLayout.topMargin = (int)(54f * baseWidth);
        titleText.setLayoutParams(settingsRowTitleLayout);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80f * baseWidth);
        titleText.setText(title);

        RelativeLayout.LayoutParams settingsRowValueLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // No left button here, so the value box starts at margin 745 and is 1168 wide. It ends at
        // 1913, as in the two-button row (745 + 180 + 20 + 968), so the right button lands in the
        // same place.
        settingsRowValueLayout.width = (int)(1168f * baseWidth + Shift / 2);
        settingsRowValueLayout.height = (int)(164f * baseWidth);
        settingsRowValueLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.settingsStorage);
        settingsRowValueLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.settingsStorage);
        settingsRowValueLayout.leftMargin = (int)(745f * baseWidth + Shift / 2);
        settingsRowValueLayout.topMargin = (int)(30f * baseWidth);
        valueText.setLayoutParams(settingsRowValueLayout);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80f * baseWidth);
        // Left padding of 48 times baseWidth moves the text inward inside the wider box.
        valueText.setPadding((int)(48 * baseWidth), 0, 0, 0);

        RelativeLayout.LayoutParams settingsRowRightButtonWrapLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        settingsRowRightButtonWrapLayout.width = settingsRowRightButtonWrapLayout.height = (int)(180f * baseWidth);
        settingsRowRightButtonWrapLayout.addRule(RelativeLayout.RIGHT_OF, R.id.settingsStorageRowValueText);
        settingsRowRightButtonWrapLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.settingsStorage);
        settingsRowRightButtonWrapLayout.topMargin = (int)(20f * baseWidth);
        settingsRowRightButtonWrapLayout.leftMargin = (int)(20f * baseWidth);
        rightButton.setLayoutParams(settingsRowRightButtonWrapLayout);
        rightButton.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * When playAnimation is true, the text always turns toward +45 degrees; there is no choice of
     * direction as in the two-button row.
     */
    public void setValue(final String value, boolean playAnimation) {
        if (playAnimation == false) {
            valueText.setText(value);
            return;
        }

        ObjectAnimator fadeout = ObjectAnimator.ofFloat(valueText, "alpha", 1f, 0f);
        fadeout.setDuration(150);

        ObjectAnimator rotateOut = ObjectAnimator.ofFloat(valueText, "rotationY", 0f, 45f);
        rotateOut.setDuration(150);

        ObjectAnimator fadein = ObjectAnimator.ofFloat(valueText, "alpha", 0f, 1f);
        fadein.setDuration(150);

        ObjectAnimator rotateIn = ObjectAnimator.ofFloat(valueText, "rotationY", 45f, 0f);
        rotateIn.setDuration(150);

        final AnimatorSet fadeOutSet = new AnimatorSet();
        final AnimatorSet fadeInSet = new AnimatorSet();

        fadeOutSet.playTogether(rotateOut, fadeout);
        fadeInSet.playTogether(rotateIn, fadein);

        // The text changes only after the fade-out ends, while it is invisible. Then the fade-in
        // turns it back to 0 degrees and full alpha.
        fadeOutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                valueText.setText(value);
                fadeInSet.start();
            }
        });

        fadeOutSet.start();
    }

    public boolean isHighlighted() {
        return selected;
    }

    @Override
    public void onClick(View view) {
        // Only the right button is matched; a click from any other view is ignored.
        switch (view.getId()) {
            case R.id.settingsStorageRowButtonRight:
                listener.onRightClick();
                break;
        }
    }

    public void setSettingsRowListener(ButtonListener listener) {
        this.listener = listener;
    }
}
