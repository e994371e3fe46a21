/*
 * Builds one settings row: an icon and a title on the left, and a value text between two image
 * buttons. The constructor inflates the row layout, finds its views and fills the title, value and
 * text color from XML attributes. applyLayout must be called afterwards to size and place the row
 * and its five children from one scale factor. setValue later replaces the value text, with or
 * without a flip animation. Presses on either button go to the ButtonListener given to
 * setSettingsRowListener.
 */
package com.velnevik.lumiocam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingsRow extends RelativeLayout implements View.OnClickListener {

    /**
     * Callback for the two buttons; onClick calls onLeftClick for the left button and onRightClick
     * for the right one.
     */
    public interface ButtonListener {
        public void onLeftClick();
        public void onRightClick();
    };

    /**
     * Stays null until setSettingsRowListener is called, and onClick uses it without a check, so
     * it must be set before the buttons can be pressed.
     */
    private ButtonListener listener;

    private RelativeLayout rowLayout;
    private ImageView iconView;
    private TextView titleText, valueText;
    private ImageButton leftButton, rightButton;

    /**
     * Holds the flag from the last applyLayout call and picks that call's background; it is false
     * until applyLayout runs.
     */
    private boolean selected;

    private final int defaultHeight = 150;

    public SettingsRow(Context context) {
        this(context, null);
    }

    public SettingsRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before the findViewById calls below, because every child view comes from the
        // layout that initView inflates.
        initView();
        //получаем значение свойства, если оно было использовано
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SettingsRow, 0, 0);

        // getString returns null when the attribute is not set in XML, so the text view is then
        // given null.
        String title = a.getString(R.styleable.SettingsRow_rowTitle);
        String value = a.getString(R.styleable.SettingsRow_rowValue);
        //читаем цвет текста
        int textColor = a.getColor(R.styleable.SettingsRow_rowTextColor, Color.BLACK);
        // Recycled only after all three attributes are read, since the TypedArray cannot be used
        // after recycle.
        a.recycle();

        rowLayout = findViewById(R.id.settingsRow);
        titleText = findViewById(R.id.settingsRowTitle);
        valueText = findViewById(R.id.settingsRowValueText);
        iconView = findViewById(R.id.settingsRowIcon);
        leftButton = findViewById(R.id.settingsRowButtonLeft);
        rightButton = findViewById(R.id.settingsRowButtonRight);

        titleText.setText(title);
        valueText.setText(value);
        titleText.setTextColor(textColor);
        valueText.setTextColor(textColor);

        // Turns off the click sound on both buttons.
        leftButton.setSoundEffectsEnabled(false);
        rightButton.setSoundEffectsEnabled(false);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    private void initView() {
        listener = null;
        // Inflates with no parent and then adds the result as this view's only child, so the row
        // layout sits inside this RelativeLayout.
        addView(inflate(getContext(), R.layout.settings_row, null));
    }

    /**
     * Every size and margin is a fixed factor times baseWidth, and Shift widens the row. Half of
     * Shift goes to the left button's margin and half to the value width, so the right button
     * moves by the full Shift. Example: baseWidth 0.5 and Shift 100 give a row of (int)1170.5 =
     * 1170 by 110 px, a left-button margin of 422 and a value width of 534.
     */
    public void applyLayout(float baseWidth, float Shift, boolean selected, String title, int iconResId) {
        RelativeLayout.LayoutParams settingsRowWrapLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        settingsRowWrapLayout.width = (int) (2141f * baseWidth + Shift);
        settingsRowWrapLayout.height = (int) (220f * baseWidth);
        rowLayout.setLayoutParams(settingsRowWrapLayout);

        this.selected = selected;

        // A selected row gets the alternate rounded background; any other row gets the plain one.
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
        settingsRowTitleLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.settingsRow);
        settingsRowTitleLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.settingsRow);
        settingsRowTitleLayout.leftMargin = (int)(200f * baseWidth);
        settingsRowTitleLayout.topMargin = (int)(54f * baseWidth);
        titleText.setLayoutParams(settingsRowTitleLayout);
        // The size is given in raw pixels, so text scales with baseWidth as the boxes do and does
        // not follow the user's font scale.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80f * baseWidth);
        titleText.setText(title);

        RelativeLayout.LayoutParams settingsRowLeftButtonWrapLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        settingsRowLeftButtonWrapLayout.width = settingsRowLeftButtonWrapLayout.height = (int)(180f * baseWidth);
        settingsRowLeftButtonWrapLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.settingsRow);
        settingsRowLeftButtonWrapLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.settingsRow);
        settingsRowLeftButtonWrapLayout.topMargin = (int)(20f * baseWidth);
        settingsRowLeftButtonWrapLayout.leftMargin = (int)(745f * baseWidth + Shift / 2);
        leftButton.setLayoutParams(settingsRowLeftButtonWrapLayout);
        leftButton.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams settingsRowValueLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        settingsRowValueLayout.width = (int)(968f * baseWidth + Shift / 2);
        settingsRowValueLayout.height = (int)(164f * baseWidth);
        // The value box sits right of the left button, and the right button sits right of the
        // value box. Changing the value width therefore moves the right button too.
        settingsRowValueLayout.addRule(RelativeLayout.RIGHT_OF, R.id.settingsRowButtonLeft);
        settingsRowValueLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.settingsRow);
        settingsRowValueLayout.leftMargin = (int)(20f * baseWidth);
        settingsRowValueLayout.topMargin = (int)(30f * baseWidth);
        valueText.setLayoutParams(settingsRowValueLayout);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80f * baseWidth);

        RelativeLayout.LayoutParams settingsRowRightButtonWrapLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        settingsRowRightButtonWrapLayout.width = settingsRowRightButtonWrapLayout.height = (int)(180f * baseWidth);
        settingsRowRightButtonWrapLayout.addRule(RelativeLayout.RIGHT_OF, R.id.settingsRowValueText);
        settingsRowRightButtonWrapLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.settingsRow);
        settingsRowRightButtonWrapLayout.topMargin = (int)(20f * baseWidth);
        settingsRowRightButtonWrapLayout.leftMargin = (int)(20f * baseWidth);
        rightButton.setLayoutParams(settingsRowRightButtonWrapLayout);
        rightButton.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    //animationType: 0 - без анимации, 2 - поворот на +45, иначе поворот на -45
    public void setValue(final String value, int animationType) {
        // Type 0 sets the text at once, with no animation and no change to alpha or rotation.
        if (animationType == 0) {
            valueText.setText(value);
            return;
        }

        // There are two 150 ms phases, 300 ms in total. fadeOutSet rotates the text away while
        // fading it out, then fadeInSet rotates it back and fades it in.
        ObjectAnimator fadeout = ObjectAnimator.ofFloat(valueText, "alpha", 1f, 0f);
        fadeout.setDuration(150);

        ObjectAnimator rotateOut = null;

        // Type 2 turns the text to +45 degrees; every other nonzero type turns it to -45. The
        // matching rotateIn below starts from the same angle.
        if (animationType == 2)
            rotateOut = ObjectAnimator.ofFloat(valueText, "rotationY", 0f, 45f);
        else
            rotateOut = ObjectAnimator.ofFloat(valueText, "rotationY", 0f, -45f);

        rotateOut.setDuration(150);

        ObjectAnimator fadein = ObjectAnimator.ofFloat(valueText, "alpha", 0f, 1f);
        fadein.setDuration(150);

        ObjectAnimator rotateIn = null;

        if (animationType == 2)
            rotateIn = ObjectAnimator.ofFloat(valueText, "rotationY", 45f, 0f);
        else
            rotateIn = ObjectAnimator.ofFloat(valueText, "rotationY", -45f, 0f);

        rotateIn.setDuration(150);

        final AnimatorSet fadeOutSet = new AnimatorSet();
        final AnimatorSet fadeInSet = new AnimatorSet();

        fadeOutSet.playTogether(rotateOut, fadeout);
        fadeInSet.playTogether(rotateIn, fadein);

        // The new text is set only when the fade-out ends, while the view is fully transparent and
        // turned. Only then does the fade-in start.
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
        // The same listener handles both buttons, so the view id picks the callback. A click from
        // any other view does nothing.
        switch (view.getId()) {
            case R.id.settingsRowButtonLeft:
                listener.onLeftClick();
                break;
            case R.id.settingsRowButtonRight:
                listener.onRightClick();
                break;
        }
    }

    public void setSettingsRowListener(ButtonListener listener) {
        this.listener = listener;
    }
}
