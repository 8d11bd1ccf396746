/*
 * Lays out a tip, an invisible number field under a MobileKeyBoardEditView, and a hidden error
 * line, all inside a scroll view. Digits go into the transparent EditText, which is capped at six.
 * After every change the boxes are told the current length, and on the sixth digit the subclass's
 * onPasswordComplete gets the text. Subclasses supply tip and onPasswordComplete and call init
 * after setting their own fields. The keyboardShowing flag follows showKeyboard and hideKeyboard
 * and lets setInputEnabled keep the field usable while the keyboard is up.
 */
package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.TitleBarPage;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.PayUtils;

/**
 * A page that takes a six-digit mobile password: a tip, the password boxes (typed through the
 * number keyboard) and a line for errors. When six digits are in, onPasswordComplete runs.
 */
abstract class PwdInputPage extends TitleBarPage {

    /**
     * Used both as the field's length limit and as the completion test, so the two always agree.
     */
    static final int PWD_LENGTH = 6;

    protected CustomScrollView scrollView;
    protected LinearLayout body;
    protected EditText input;
    protected MobileKeyBoardEditView boxes;
    protected TextView errorText;
    private boolean keyboardShowing;

    PwdInputPage(Activity activity) {
        super(activity);
    }

    /** The tip above the boxes. */
    protected abstract String tip();

    protected abstract void onPasswordComplete(String password);

    @Override
    public void buildLayout(RelativeLayout contentLayout, Configuration config) {
        scrollView = new CustomScrollView(activity);
        body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView tipText = new TextView(activity);
        // tip() is called by the base class while building, so a subclass's tip must not depend on
        // anything it sets up later.
        tipText.setText(tip());
        body.addView(tipText);
        FrameLayout field = new FrameLayout(activity);
        input = new EditText(activity);
        // Number input with the password variation, so the keyboard offers digits and the text is
        // masked.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PWD_LENGTH)});
        // Fully transparent: the field takes focus and input while only the boxes drawn over it
        // are seen.
        input.setAlpha(0f);
        field.addView(input, new FrameLayout.LayoutParams(-1, -1));
        boxes = new MobileKeyBoardEditView(activity);
        boxes.refreshView();
        // Added after the input, so it draws on top of it in the FrameLayout.
        field.addView(boxes, new FrameLayout.LayoutParams(-1, -1));
        // The field is 270 by 45 dp, converted to pixels for the device.
        body.addView(field, new LinearLayout.LayoutParams(PayUtils.dpToPx(activity, 270), PayUtils.dpToPx(activity, 45)));
        errorText = new TextView(activity);
        errorText.setTextColor(0xFFE53935);
        errorText.setVisibility(TextView.GONE);
        body.addView(errorText);
        scrollView.addView(body);
        contentLayout.addView(scrollView, new RelativeLayout.LayoutParams(-1, -1));
        // Padding is set once here from the starting configuration; onConfigChanged only refreshes
        // the boxes.
        adjustForOrientation(config);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including clearing: setText("") in showErrorLine and
                // setInputEnabled sets the boxes back to 0.
                boxes.setLength(s.length());
                // Fires only at exactly six; the length filter keeps the text from growing
                // further, so extra taps don't fire it again, but clearing and retyping does.
                if (s.length() == PWD_LENGTH) {
                    onPasswordComplete(s.toString());
                }
            }
        });
    }

    /** Less space above the boxes in landscape. */
    public void adjustForOrientation(Configuration config) {
        // Landscape gives 12 dp of top padding; portrait and any other orientation give 40 dp.
        int top = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? 12 : 40;
        body.setPadding(0, PayUtils.dpToPx(activity, top), 0, 0);
    }

    @Override
    public void onConfigChanged(Configuration config) {
        boxes.refreshView();
    }

    @Override
    protected void onConfirm() {
        // The default Confirm closes the activity; each subclass shown replaces it with
        // listener.handleExit.
        activity.finish();
    }

    public void showKeyboard() {
        input.setEnabled(true);
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
        keyboardShowing = true;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        keyboardShowing = false;
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    /** Empties the field; with enabled false it takes no typing until the keyboard is shown. */
    public void setInputEnabled(boolean enabled) {
        input.setText("");
        // While the keyboard is showing, the field stays enabled even when false is passed:
        // setInputEnabled(false) with the keyboard up only empties it.
        input.setEnabled(enabled || keyboardShowing);
    }

    public void showErrorLine(String message) {
        // Clearing the field also resets the boxes, so the whole password must be typed again
        // after an error.
        input.setText("");
        errorText.setText(message);
        errorText.setVisibility(TextView.VISIBLE);
    }

    public void clearErrors() {
        // Only hides the line; its text stays until showErrorLine replaces it.
        errorText.setVisibility(TextView.GONE);
    }

    public void scrollToTop() {
        scrollView.scroll(1, 0, 0);
    }

    public void release() {
        hideKeyboard();
        dismissDialog();
    }
}
