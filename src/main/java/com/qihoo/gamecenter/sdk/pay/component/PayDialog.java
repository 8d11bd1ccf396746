/*
 * Setters only store the parts. show() then composes them into container in a fixed order: header,
 * the divider when headerPadded, content, tip, and the button bar when it holds a button.
 * container becomes the window's content, at most 320dp wide. compose detaches each part before
 * adding it, so show can run again after parts change. Every button shares one click wrapper that
 * runs the caller's listener and then dismisses. closable sends both the close mark and the back
 * key to cancel().
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;

/**
 * The pay screens' dialog: a header (title), a divider, the content, a tip line and a bar of up to
 * two buttons, built in code. initialize(int) or initialize2(int) must run before content is set;
 * initialize2 draws a divider under the header.
 */
public class PayDialog extends Dialog {

    /**
     * This context builds every view and launches the help page.
     */
    protected Context dialogContext;
    protected LinearLayout container;
    protected View header;
    protected ButtonBar buttonBar;
    protected View divider;
    /**
     * This is 16dp in pixels, set in initialize, and 0 before it. Header text padding is half of
     * it and button margins a quarter.
     */
    protected int basePadding;
    /**
     * When true, compose draws the divider under the header. initialize2 sets it, and every
     * setHeaderTitle call overwrites it.
     */
    protected boolean headerPadded;

    private int screenMode;
    private boolean defaultSize = true;
    private View content;
    private LinearLayout.LayoutParams contentParams;
    private TextView tipView;
    private boolean dismissOnClick = true;
    /**
     * This is reset at the start of each show().
     */
    private boolean showFailed;
    private boolean closable;

    public PayDialog(Context context) {
        super(context);
        dialogContext = context;
        // A window feature has to be requested before the window gets content, so it is done here,
        // ahead of compose's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // With a transparent window, only container's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Builds the dialog's parts for the screen mode (65281 or 65282). */
    public void initialize(int screenMode) {
        this.screenMode = screenMode;
        // At density 2 this is 32px.
        basePadding = DimenUtil.dip2px(dialogContext, 16);
        container = new LinearLayout(dialogContext);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        divider = new View(dialogContext);
        divider.setBackgroundColor(0xFFDDDDDD);
        // Stays hidden until compose finds both a header and headerPadded.
        divider.setVisibility(View.GONE);
        buttonBar = new ButtonBar(dialogContext);
        tipView = new TextView(dialogContext);
        tipView.setTextColor(0xFF888888);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(dialogContext, 12));
        tipView.setVisibility(View.GONE);
    }

    /** As initialize, with a divider under the header. */
    public void initialize2(int screenMode) {
        initialize(screenMode);
        // This is set after initialize, so a later setHeaderTitle(title, closable) keeps the
        // divider.
        headerPadded = true;
    }

    /** True: the dialog takes its default width; false: it wraps its content. */
    public void setDefaultSize(boolean defaultSize) {
        this.defaultSize = defaultSize;
    }

    public void setContainerColor(int color) {
        // container exists only after initialize, so the container setters need initialize first.
        container.setBackgroundColor(color);
    }

    public void setContainerBackground(Drawable background) {
        container.setBackgroundDrawable(background);
    }

    public void setBackgroundResource(int id) {
        setContainerBackground(PayResourceManager.getInstance(dialogContext).getDrawable(id));
    }

    @Override
    public void setTitle(CharSequence title) {
        // setTitle always asks for the divider and no close mark, whatever initialize2 chose.
        setHeaderTitle(title, true, false);
    }

    /** A header with the title; closable adds a close mark that cancels the dialog. */
    public void setHeaderTitle(CharSequence title, boolean closable) {
        setHeaderTitle(title, headerPadded, closable);
    }

    /** A header with the title; closable adds a close mark that cancels the dialog, as the back key then does. */
    public void setHeaderTitle(CharSequence title, boolean padded, boolean closable) {
        // The last header call decides the divider for the next compose.
        headerPadded = padded;
        this.closable = closable;
        LinearLayout bar = new LinearLayout(dialogContext);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView text = new TextView(dialogContext);
        text.setText(title);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(dialogContext, 17));
        // With basePadding 32px, the title gets 16px on each side.
        int pad = basePadding / 2;
        text.setPadding(pad, pad, pad, pad);
        // Width 0 with weight 1 gives the title all remaining width and keeps the close mark at
        // the right end.
        bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (closable) {
            TextView close = new TextView(dialogContext);
            close.setText("×");
            close.setPadding(pad, 0, pad, 0);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
            bar.addView(close);
        }
        // This replaces any earlier header; the old one leaves container only at the next compose.
        header = bar;
    }

    public void setLeftButton(CharSequence title, final View.OnClickListener listener, int... viewIds) {
        // Replacing one side keeps the other. The bar is laid out again by refresh during compose.
        buttonBar.left = createButton(title, listener, viewIds);
    }

    public void setRightButton(CharSequence title, final View.OnClickListener listener, int... viewIds) {
        buttonBar.right = createButton(title, listener, viewIds);
    }

    /** One button in the given text colour that closes the dialog. */
    public void setSingleButton(CharSequence title, int textColor) {
        buttonBar.left = null;
        // Without a listener, a click only dismisses; with setDismissOnClick(false) a click on it
        // does nothing.
        buttonBar.right = createButton(title, null);
        buttonBar.right.setTextColor(textColor);
    }

    public void setRightButtonEnabled(boolean enabled) {
        if (buttonBar.right != null) {
            buttonBar.right.setEnabled(enabled);
        }
    }

    /** False keeps the dialog open after a button's click. */
    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    public void setTipText(String tip) {
        tipView.setText(tip);
        // Null or empty text hides the tip line.
        tipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message, LinearLayout.LayoutParams params) {
        setContent(message, Gravity.LEFT, params);
    }

    public void setContent(String text, int gravity, LinearLayout.LayoutParams params) {
        TextView view = (TextView) createTextContent(text, 15);
        view.setGravity(gravity);
        setContent(view, params);
    }

    public void setContent(View view, LinearLayout.LayoutParams params) {
        // The content is only stored here and shown at the next show().
        content = view;
        contentParams = params;
    }

    @Override
    public void setContentView(View view) {
        // The override puts a caller's view inside container, wrapped both ways, instead of
        // replacing the whole window content.
        setContent(view, createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setContentViewSized(View view, int width, int height) {
        setContent(view, createLayoutParams(width, height));
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        container.setPadding(left, top, right, bottom);
    }

    /** Puts the finished view tree into the dialog's window. */
    public void setDialogContentView(View view, ViewGroup.LayoutParams params) {
        // A view can have only one parent, so it is removed first to avoid IllegalStateException
        // when it is added again.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        // The super call skips this class's own setContentView override.
        super.setContentView(view, params);
    }

    public LinearLayout.LayoutParams createLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public View createTextContent(CharSequence text, int textSize) {
        TextView view = new TextView(dialogContext);
        view.setText(text);
        view.setTextColor(0xFF333333);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(dialogContext, textSize));
        view.setPadding(basePadding, basePadding, basePadding, basePadding);
        return view;
    }

    /** The text with a link under it that opens the help page. */
    public View createHelpContent(CharSequence text, int textSize, final String helpUrl) {
        LinearLayout layout = new LinearLayout(dialogContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(createTextContent(text, textSize));
        TextView link = new TextView(dialogContext);
        link.setText("查看帮助");
        link.setTextColor(0xFF3C8FE5);
        link.setPadding(basePadding, 0, basePadding, basePadding);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
                // NEW_TASK lets the page start when dialogContext is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialogContext.startActivity(intent);
            }
        });
        layout.addView(link);
        return layout;
    }

    /** True when the last show() could not open the window (the activity was going away). */
    public boolean isShowFailed() {
        return showFailed;
    }

    @Override
    public void show() {
        // Without content nothing is composed, and the window keeps whatever an earlier show put
        // in it.
        if (content != null) {
            compose();
        }
        // Dialog.show throws a RuntimeException such as BadTokenException when the activity's
        // window is gone. It is caught here and recorded in showFailed.
        try {
            showFailed = false;
            super.show();
        } catch (RuntimeException e) {
            showFailed = true;
        }
    }

    @Override
    public void onBackPressed() {
        // With a close mark, back cancels directly, whatever setCancelable said. Otherwise the
        // default path runs, which cancels only when the dialog is cancelable.
        if (closable) {
            cancel();
        } else {
            super.onBackPressed();
        }
    }

    private void compose() {
        // The tree is rebuilt from scratch on each show.
        container.removeAllViews();
        if (header != null) {
            detach(header);
            container.addView(header, createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (headerPadded) {
                divider.setVisibility(View.VISIBLE);
                detach(divider);
                container.addView(divider, createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
        detach(content);
        container.addView(content, contentParams);
        detach(tipView);
        container.addView(tipView);
        if (buttonBar.hasButtons()) {
            buttonBar.refresh();
            detach(buttonBar);
            container.addView(buttonBar, createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (defaultSize) {
            int screenWidth = dialogContext.getResources().getDisplayMetrics().widthPixels;
            // On a 360dp screen at density 2: 720px minus 64 is 656, capped to 640 (320dp). On a
            // 300dp screen: 600 minus 64 gives 536.
            width = Math.min(screenWidth - 2 * basePadding, DimenUtil.dip2px(dialogContext, 320));
        }
        setDialogContentView(container, new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static void detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    private Button createButton(CharSequence title, final View.OnClickListener listener, int... viewIds) {
        Button button = new Button(dialogContext);
        button.setText(title);
        // At least two ids are needed: the first two and the last are passed. With exactly {a, b},
        // the call gets (a, b, b).
        if (viewIds != null && viewIds.length >= 2) {
            PayResourceManager.getInstance(dialogContext).setStateDrawable(button, viewIds[0],
                    viewIds[1], viewIds[viewIds.length - 1]);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs while the dialog is still showing, and dismissal
                // follows it.
                if (listener != null) {
                    listener.onClick(v);
                }
                if (dismissOnClick) {
                    dismiss();
                }
            }
        });
        return button;
    }

    /**
     * This flag is never cleared, so it stays true for the dialog's life once set.
     */
    private boolean confirmed;

    /** The confirm button, on the left; isConfirmed tells whether it was clicked. */
    public void setFirstButton(CharSequence title, final View.OnClickListener listener, int... viewIds) {
        // The flag is set before the caller's listener and before createButton's wrapper
        // dismisses, so a dismiss listener already sees isConfirmed true.
        setLeftButton(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed = true;
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        }, viewIds);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /** A message body aligned by gravity, for setContentViewSized. */
    public View createMessageView(CharSequence text, int gravity) {
        TextView view = (TextView) createTextContent(text, 15);
        view.setGravity(gravity);
        return view;
    }

    /** False: the back key and a touch outside leave the dialog open; only its buttons close it. */
    public void setCloseEnabled(boolean enabled) {
        // This also blocks the default back handling, but not the closable path, which calls
        // cancel() directly.
        setCancelable(enabled);
        setCanceledOnTouchOutside(enabled);
    }

    /** The bar of the left and right buttons. */
    public class ButtonBar extends LinearLayout {

        private Button left;
        private Button right;

        ButtonBar(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        public boolean hasButtons() {
            return left != null || right != null;
        }

        /** Lays the buttons out again after they changed. */
        public void refresh() {
            removeAllViews();
            // Left comes first, so it sits at the start of the bar.
            for (Button button : new Button[]{left, right}) {
                if (button != null) {
                    detach(button);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    // Each button gets a quarter of basePadding per side, so two buttons sit half
                    // of basePadding apart.
                    lp.leftMargin = lp.rightMargin = basePadding / 4;
                    addView(button, lp);
                }
            }
        }
    }
}
