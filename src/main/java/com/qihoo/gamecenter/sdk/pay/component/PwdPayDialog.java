/*
 * A PayDialog subclass that asks for a payment password typed on a KeyboardView, with a
 * MobileKeyBoardEditView echoing how many digits are entered. Two modes set the layout: mode 1
 * (request code 1, or after setAmount) shows the amount and a forgot-password link and submits as
 * soon as the keyboard reports completion; mode 0 shows the cancel and confirm button bar and
 * submits on confirm. buildLayout rebuilds the whole view tree from header, divider, amount, input
 * and keyboard whenever the mode changes, sizing the container to the screen. Results go to the
 * PwdPayListener given to setCallback.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.qihoo.safepay.keyboard.KeyboardView;

public class PwdPayDialog extends PayDialog {

	/**
	 * onSubmit gets the text captured at the last completion; a confirm then sets the stored text
	 * to null.
	 */
	public static interface PwdPayListener {
		void onCancel();

		void onSubmit(String text);
		
		void onForgetPassword();
	}

	private FrameLayout rootFrame;
	private LinearLayout contentLayout;
	private TextView forgetPwdView;
	private Context c;
	private MobileKeyBoardEditView keyboardInput;
	// the keyboard that takes the digits; keyboardInput only shows how many were typed
	private KeyboardView keyboard;
	/**
	 * Set on completion, "" after clearInput, null after a confirm.
	 */
	private String password;
	private PwdPayListener listener;
	// 1: amount and "forgot password" link are shown; 0: the button bar is shown
	private int mode;
	private TextView amountView;

	private int amount;

	public PwdPayDialog(Context context, int requestCode) {
		super(context);
		c = context;
		
		QcoinUtil.setResFullPath("360sdk_res/res_" + SDKVersion.SDK_NEW_VERSION_CODE + "_7.dat");
		rootFrame = new FrameLayout(context);
		contentLayout = new LinearLayout(context);
		forgetPwdView = new TextView(dialogContext);
		amountView = new TextView(dialogContext);

		keyboardInput = new MobileKeyBoardEditView(c);
		keyboard = new KeyboardView(c);
		keyboard.setOnKeyboardLegalActionListener(new KeyboardView.OnKeyboardLegalActionListener() {
			@Override
			public void onChanged(int length) {
				keyboardInput.setLength(length);
				setRightButtonEnabled(false);
			}

			@Override
			public void onCompleted() {
				password = keyboard.getText().toString();
				setRightButtonEnabled(true);
				// mode 1 has no confirm button: a complete password is submitted at once
				if (mode == 1 && listener != null) {
					listener.onSubmit(password);
				}
			}

			@Override
			public void onError(int code) {
				setRightButtonEnabled(false);
			}
		});

		// buildLayout throws while divider is null, so initialize has to run before it.
		initialize(0);

		forgetPwdView.setText("忘记密码");

		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		keyboardInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearInput();
				setRightButtonEnabled(false);
				int height = contentLayout.getHeight();
				int btm = keyboardInput.getBottom();
			}
		});
		forgetPwdView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onForgetPassword();
				}
			}
		});

		// Request code 1 gives mode 1 and any other value gives mode 0; neither can be cancelled.
		if (requestCode == 1) {
			mode = 1;
			setHeaderTitle("请输入360手机支付密码", true);
			setCancelable(false);
		} else {
			mode = 0;
			setHeaderTitle("请输入360手机支付密码以验证身份", false);
			setCancelable(false);
		}

		// super is called because this class turns its own setLeftButton and setRightButton into
		// no-ops.
		super.setLeftButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onCancel();
			}
		});
		super.setRightButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSubmit(password);
					password = null;
				}
			}
		});

		// Confirm stays disabled until the keyboard reports completion.
		setRightButtonEnabled(false);
		setBackgroundResource(-1073741653);

		buildLayout();
	}
	
	 @Override
	 public void show() {
	       super.show();
	 }

	/**
	 * Every level is cleared first, so the method can run again when the mode changes.
	 */
	private void buildLayout() {
		container.removeAllViews();
		rootFrame.removeAllViews();
		contentLayout.removeAllViews();
		boolean hasHeader = header != null;
		if (hasHeader) {
			contentLayout.addView(header, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		if (hasHeader || buttonBar.hasButtons()) {
			// With a header the top and bottom padding is half of basePadding, e.g. 20 px gives 10
			// px; without one it is 0.
			contentLayout.setPadding(basePadding,
					hasHeader ? (basePadding / 2) : 0, basePadding,
					hasHeader ? (basePadding / 2) : 0);
		}

		if (divider == null)
			throw new IllegalArgumentException(
					"@PayDialog: 在设置内容之前，必须先调用 initialize(int) 方法!");

		// The 1 px divider is added only for a padded header, indented by basePadding on each
		// side.
		if (hasHeader && headerPadded) {
			LinearLayout.LayoutParams lp = createLayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			lp.topMargin = basePadding / 2;
			lp.leftMargin = lp.rightMargin = basePadding;
			divider.setVisibility(View.VISIBLE);
			contentLayout.addView(divider, lp);
		}
		// Shows the current amount, "0.00元" before setAmount is called.
		if (mode == 1) {
			amountView.setText(formatAmount());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			lp.topMargin = basePadding;
			contentLayout.addView(amountView, lp);
		}
		LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
				DimenUtil.dip2px(dialogContext, 260),
				DimenUtil.dip2px(dialogContext, 46));
		inputParams.topMargin = basePadding;
		contentLayout.addView(keyboardInput, inputParams);
		contentLayout.addView(keyboard, new LinearLayout.LayoutParams(
				DimenUtil.dip2px(dialogContext, 260), LayoutParams.WRAP_CONTENT));

		if (mode == 1) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.RIGHT;
			lp.topMargin = basePadding / 2;
			contentLayout.addView(forgetPwdView, lp);
		} else {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = basePadding;
			// The bar is refreshed before it is added so it shows the buttons set in the
			// constructor.
			buttonBar.refresh();
			contentLayout.addView(buttonBar, lp);
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		rootFrame.addView(contentLayout, lp);

		LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rootLp.gravity = Gravity.CENTER;
		container.addView(rootFrame, rootLp);
		// the dialog content fills the whole screen
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm= (WindowManager) dialogContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dm.widthPixels, dm.heightPixels);
		container.setGravity(Gravity.CENTER);
		setDialogContentView(container, params);
	}

	/**
	 * Switches to mode 1, which rebuilds the layout only when the dialog was in mode 0.
	 */
	public void setAmount(int amount) {
		this.amount = amount;
		// amount is in cents and is shown in yuan with two decimals, so 1999 shows as "19.99元".
		amountView.setText(formatAmount());
		amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,DimenUtil.scaleTextSize(c, 14));
		amountView.setTextColor(Color.BLACK);
		setMode(1);
	}

	private String formatAmount() {
		// Locale.US keeps a dot as the decimal separator whatever the device locale.
		return String.format(Locale.US, "%.2f", amount / 100.0) + "元";
	}

	/**
	 * No rebuild when the mode is unchanged; any value other than 1 means mode 0.
	 */
	private void setMode(int newMode) {
		if (this.mode == newMode)
			return;
		if (newMode == 1)
			this.mode = 1;
		else
			this.mode = 0;
		buildLayout();
	}

	/**
	 * Resets the digit display, the keyboard text and the stored password together.
	 */
	public void clearInput() {
		if (keyboardInput != null) {
			keyboardInput.clear();
		}
		if (keyboard != null) {
			keyboard.setText("");
		}
		password = "";
	}

	@Override
	public void setLeftButton(CharSequence title,
			final android.view.View.OnClickListener listener, int... viewIds) {
		// buttons are set once in the constructor
	}

	@Override
	public void setRightButton(CharSequence title,
			final android.view.View.OnClickListener listener, int... viewIds) {
		// buttons are set once in the constructor
	}

	@Override
	public void setContainerBackground(Drawable background) {
		// The background goes to the content layout and is ignored while that layout is still
		// null.
		if (contentLayout != null)
			contentLayout.setBackgroundDrawable(background);
	}

	public void setCallback(PwdPayListener Listener) {
		this.listener = Listener;
	}

	public void refreshKeyboard() {
		if (keyboardInput != null) {
			keyboardInput.refreshView();
		}

	}

	/**
	 * After 200 ms the input view is clicked, which runs its listener to clear the input and
	 * disable confirm, and the keyboard takes focus.
	 */
	public void focusInput() {
		if (keyboardInput != null) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					keyboardInput.performClick();
					keyboard.requestFocus();
				}
			}, 200);
		}
	}
}
