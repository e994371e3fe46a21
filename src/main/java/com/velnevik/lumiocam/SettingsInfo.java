/*
 * A settings row with an icon, a title and a value text, built from an inflated layout. setRow
 * sizes each part from design units times scale, widens the row by extraWidth pixels and picks one
 * of two backgrounds by fade. setValue then only replaces the value text. Both need the child
 * views that the two-argument constructor looks up, and the one-argument constructor also reaches
 * it.
 */
package com.velnevik.lumiocam;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingsInfo extends RelativeLayout {

    /* FIELDS */
    private float TOT_WIDTH = 2141.0f;
    private float INFO_WIDTH = 1364.0f;
    private float TITLE_POS = 745.0f;
    private final int rowHeight = 150;

    /* VIEWS */
    private RelativeLayout row;
    private TextView titleView;
    private TextView valueView;
    private ImageView icon;

    /* OTHER */
    private boolean odd;

    /* CONSTRUCTORS */
    public SettingsInfo(Context context) {
        this(context, null);
    }

    /**
     * This constructor looks up the child views that setRow() and setValue() rely on.
     */
    public SettingsInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflateLayout();
        /* INIT VIEW */
        this.row = findViewById(R.id.settingsInfo);
        this.titleView = findViewById(R.id.settingsInfoRowTitle);
        this.valueView = findViewById(R.id.settingsInfoRowValueText);
        this.icon = findViewById(R.id.settingsInfoRowIcon);
    }

    /* PRIVATE METHODS */
    private void inflateLayout() {
        /* INFLATE VIEW */
        View root = inflate(getContext(), R.layout.settings_info, null);
        addView(root);
    }

    /* PUBLIC METHODS */
    public void setRow(float scale, float extraWidth, boolean fade, String title, int resource) {
        /* SET ROW SIZE AND COLOR */
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = (int)((TOT_WIDTH * scale) + extraWidth);
        params.height = (int)(220 * scale);
        row.setLayoutParams(params);
        this.odd = fade;
        // fade selects the odd-row background; otherwise the plain row background is used.
        row.setBackgroundDrawable((fade) ? getResources().getDrawable(R.drawable.rounded_corner_settings_row_odd) : getResources().getDrawable(R.drawable.rounded_corner_settings_row));
        /* SET UP ICON */
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = (int)(120 * scale);
        params.height = (int)(120 * scale);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.settingsRow);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.settingsRow);
        params.leftMargin = (int)(50 * scale);
        params.topMargin = (int)(50 * scale);
        this.icon.setLayoutParams(params);
        this.icon.setScaleType(ImageView.ScaleType.FIT_XY);
        this.icon.setImageResource(resource);
        /* SET UP TITLE */
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.settingsInfo);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.settingsInfo);
        params.leftMargin = (int)(200 * scale);
        params.topMargin = (int)(54 * scale);
        this.titleView.setLayoutParams(params);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80 * scale);
        this.titleView.setText(title);
        /* SET UP VALUE */
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = (int)((INFO_WIDTH * scale) + (extraWidth / 2.0f));
        params.height = (int)(164 * scale);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.settingsInfo);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.settingsInfo);
        params.leftMargin = (int)((TITLE_POS * scale) + (extraWidth / 2.0f));
        params.topMargin = (int)(30 * scale);
        this.valueView.setLayoutParams(params);
        this.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80 * scale);
        // 48 units of left padding keep the value text off the box's left edge.
        this.valueView.setPadding((int)(48 * scale), 0, 0, 0);
    }

    public void setValue(String value) {
        this.valueView.setText(value);
    }
}
