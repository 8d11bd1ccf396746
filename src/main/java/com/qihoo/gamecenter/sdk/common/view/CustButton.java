package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

/**
 * The SDK's button. Screens call initClickHook and attachClickHook before they set the click
 * listener: from then on a click first closes the soft keyboard, so that what the click brings
 * up is not hidden under it.
 */
public class CustButton extends Button {

    private InputMethodManager inputManager;
    private boolean clickHookAttached;

    public CustButton(Context context) {
        super(context);
    }

    /** Gets the input method service that the click hook closes the keyboard through. */
    public void initClickHook() {
        inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Turns the click hook on. */
    public void attachClickHook() {
        clickHookAttached = true;
    }

    @Override
    public boolean performClick() {
        if (clickHookAttached && inputManager != null) {
            inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        return super.performClick();
    }
}
