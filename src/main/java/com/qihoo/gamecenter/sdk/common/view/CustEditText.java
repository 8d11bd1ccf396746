package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The SDK's input field. Screens call initEditorAction and initImeBehavior before they set a
 * listener on it, so that the keyboard stays a keyboard over the game (in landscape it would
 * otherwise cover the screen with its own full-screen editor).
 */
public class CustEditText extends EditText {

    /** IME flags added to whatever IME options the screen sets, when the keyboard connects. */
    private int imeFlags;

    public CustEditText(Context context) {
        super(context);
    }

    /** Keeps the field and its editor action on screen: no extracted full-screen editor. */
    public void initEditorAction() {
        imeFlags |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
    }

    /** Keeps the keyboard from going full screen. */
    public void initImeBehavior() {
        imeFlags |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        outAttrs.imeOptions |= imeFlags;
        return connection;
    }

    /** Makes the keyboard take up changed IME options while the field has focus. */
    public void restartInput() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.restartInput(this);
        }
    }

    public void moveCursorToEnd() {
        setSelection(length());
    }

    /** The soft keyboard no longer opens when the field takes focus. */
    public void disableSoftInput() {
        if (Build.VERSION.SDK_INT >= 21) {
            setShowSoftInputOnFocus(false);
        }
    }

    /** No text selection, copy or paste menu opens on the field. */
    public void disableTextSelection() {
        setLongClickable(false);
        ActionMode.Callback noMenu = new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        setCustomSelectionActionModeCallback(noMenu);
        if (Build.VERSION.SDK_INT >= 23) {
            setCustomInsertionActionModeCallback(noMenu);
        }
    }
}
