package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * A square check box drawn in code: an outlined box, filled when checked. A tap toggles it
 * before the click listener runs, so the listener reads the new state.
 */
public class ImageCheckBox extends View {

    private static final int COLOR = Color.parseColor("#2ba245");

    private final GradientDrawable box = new GradientDrawable();
    private boolean checked;

    public ImageCheckBox(Context context) {
        super(context);
        box.setCornerRadius(3 * context.getResources().getDisplayMetrics().density);
        setClickable(true);
        setBackground(box);
        refresh();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        return super.performClick();
    }

    private void refresh() {
        int stroke = Math.max(1, (int) (getResources().getDisplayMetrics().density * 1.5F));
        box.setStroke(stroke, checked ? COLOR : Color.GRAY);
        box.setColor(checked ? COLOR : Color.WHITE);
        invalidate();
    }
}
