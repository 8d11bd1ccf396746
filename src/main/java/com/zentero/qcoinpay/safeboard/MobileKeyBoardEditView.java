package com.zentero.qcoinpay.safeboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The mobile pay password field: a row of boxes, one a digit, each digit entered shown as a dot.
 * The secure keyboard keeps the digits; this view only shows how many there are.
 */
public class MobileKeyBoardEditView extends View {

    private static final int MAX_LENGTH = 6;

    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLength;

    public MobileKeyBoardEditView(Context context) {
        super(context);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mDotPaint.setStyle(Paint.Style.FILL);
        setClickable(true);
    }

    /** Shows this many digits entered (0 to 6). */
    public void setLength(int length) {
        mLength = Math.max(0, Math.min(MAX_LENGTH, length));
        invalidate();
    }


    /** Shows no digit. */
    public void clear() {
        setLength(0);
    }

    /** Lays the boxes out again for the current size and density. */
    public void refreshView() {
        float density = getResources().getDisplayMetrics().density;
        mBoxPaint.setStrokeWidth(density);
        mBoxPaint.setColor(0xFFCCCCCC);
        mDotPaint.setColor(0xFF333333);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) MAX_LENGTH;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float radius = Math.min(cell, bottom - top) / 6f;
        for (int i = 0; i < MAX_LENGTH; i++) {
            float left = getPaddingLeft() + i * cell;
            canvas.drawRect(new RectF(left, top, left + cell, bottom), mBoxPaint);
            if (i < mLength) {
                canvas.drawCircle(left + cell / 2f, (top + bottom) / 2f, radius, mDotPaint);
            }
        }
    }
}
