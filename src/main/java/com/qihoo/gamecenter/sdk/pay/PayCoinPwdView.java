/*
 * Builds a password-entry panel: a centered card with a title, a close icon and a length
 * indicator, above a secure number keyboard docked at the bottom. The constructor only sets up the
 * outer layout, and initView must run next to create the children. When the keyboard reports that
 * entry is complete, verifyPassword shows a loading dialog and asks the keyboard for a token using
 * the account's qid and cookie parts. The response handler then hides the dialog and reports the
 * outcome to the LimitSetListener with a status code and either a balance or an error text.
 * Keyboard format errors are shown as toasts instead.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.pay.res.PayViewFactory;
import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.common.LoadLib;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付密码输入视图
 *
 */

public class PayCoinPwdView extends LinearLayout {
    private Context context;
    private LinearLayout linearLayout;
    private LinearLayout contentLayout;
    private RelativeLayout rlTitle;
    private TextView tvPromptSet;
    private View divider;
    private MobileKeyBoardEditView keyBoardEditView;
    private PayResourceManager resLoader;
    /**
     * Receives every verification outcome; it must be set before a response arrives, since the
     * handlers call it without a null check.
     */
    private LimitSetListener payAction;
    /**
     * Holds the mapped keyboard mode, 1 or 2, not the raw value passed in.
     */
    private int payMode;
    private TokenKeyboardView keyboardView;
    /**
     * Set by the owner; the close icon forwards its clicks here, and a null listener makes the
     * icon do nothing.
     */
    public OnClickListener closeClickListener;

    public void setPayAction(LimitSetListener payAction) {
        this.payAction = payAction;
    }

    public PayCoinPwdView(Context context,int payMode) {
        super(context);
        this.context = context;
        this.payMode = payMode;
        resLoader = PayResourceManager.getInstance(context);
        setOrientation(VERTICAL);
        setLayoutParams(createLinearParams(-1, -1));
        // ARGB 0x40000000 is black at about 25% opacity (64 of 255), dimming whatever is behind
        // the panel.
        setBackgroundColor(0x40000000);
        // Exactly 65281 maps to mode 1; every other value, including 0, maps to 2.
        if(payMode == 65281){
            this.payMode = 1;
        }else {
            this.payMode = 2;
        }
    }

    public void initView(){
        // The native library and the resource path are set up before any keyboard widget below is
        // created.
        LoadLib.loadlib(context);
        QcoinUtil.setResFullPath("360sdk_res/res_"+ SDKVersion.SDK_NEW_VERSION_CODE+"_7.dat");
        LinearLayout.LayoutParams param = createLinearParams(-1, -2);
        linearLayout = new LinearLayout(context);
        // Weight 1 lets this wrapper take the height left over after the keyboard, which is added
        // after it.
        linearLayout.setLayoutParams(new LayoutParams(-1, -1, 1));
        linearLayout.setGravity(Gravity.CENTER);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The card is 320dp wide and as tall as its content.
        contentLayout.setLayoutParams(new LayoutParams(DimenUtil.dip2px(context, 320), -2));
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setBackgroundDrawable(resLoader.getDrawable(-1073741792));
        /********************标题栏*********************/
        rlTitle = new RelativeLayout(context);
        int padding = DimenUtil.dip2px(context, 16.0f);
        rlTitle.setPadding(padding, padding, padding, padding);
        rlTitle.setLayoutParams(new LayoutParams(-1, -2));

        RelativeLayout.LayoutParams tvParam = createRelativeParams(-2, -2);
        // Rule 13 is RelativeLayout.CENTER_IN_PARENT and -1 is RelativeLayout.TRUE, which centers
        // the prompt in the title bar.
        tvParam.addRule(13, -1);
        tvPromptSet = PayViewFactory.createTextView(context, tvParam);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the scaled 18 is in density-independent
        // pixels.
        tvPromptSet.setTextSize(1, DimenUtil.scaleTextSize(getContext(), 18.0f));
        tvPromptSet.setText("请输入手机支付密码");

        ImageView imgColse = new ImageView(context);
        RelativeLayout.LayoutParams paramClose = new RelativeLayout.LayoutParams(
                DimenUtil.dip2px(context, 14.0f), DimenUtil.dip2px(context, 14.0f));
        paramClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgColse.setLayoutParams(paramClose);
        resLoader.setStateDrawable(imgColse, 1073741859, 1073741860, 1073741859);
        imgColse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(closeClickListener != null)
                    closeClickListener.onClick(view);
            }
        });

        rlTitle.addView(tvPromptSet);
        rlTitle.addView(imgColse);
        /********************横线*********************/
        divider = new View(context);;
        divider.setBackgroundColor(0xFFDDDDDD);
        LayoutParams paramDivider = new LayoutParams(-1,  DimenUtil.dip2px(context, 1.0f));
        divider.setLayoutParams(paramDivider);


        // The length indicator is 40dp tall, inset 26dp on each side with 40dp above and below.
        LayoutParams keyBoardParam = createLinearParams(-1, DimenUtil.dip2px(getContext(), 40));
        keyBoardParam.leftMargin = DimenUtil.dip2px(getContext(), 26);
        keyBoardParam.rightMargin = DimenUtil.dip2px(getContext(), 26);
        keyBoardParam.topMargin = DimenUtil.dip2px(getContext(), 40);
        keyBoardParam.bottomMargin = DimenUtil.dip2px(getContext(), 40);
        keyBoardEditView = new MobileKeyBoardEditView(getContext());
        keyBoardEditView.setLayoutParams(keyBoardParam);
        keyBoardEditView.setVisibility(View.VISIBLE);
        keyBoardEditView.refreshView();

        LayoutParams param_14 = createLinearParams(-1, DimenUtil.dip2px(getContext(), 40));
        param_14.bottomMargin = DimenUtil.dip2px(getContext(), 12f);
        param_14.leftMargin = DimenUtil.dip2px(getContext(), 10);
        param_14.rightMargin = DimenUtil.dip2px(getContext(), 10);
        contentLayout.addView(rlTitle);
        // The explicit width and height passed here replace the params set on the divider above,
        // so it is added match-parent wide and one pixel tall.
        contentLayout.addView(divider,-1,1);
        contentLayout.addView(keyBoardEditView);
        // The keyboard layout is chosen from the mapped payMode.
        KeyboardInfo info = KeyboardInfo.newStandardInstance(context, payMode);
        Keyboard keyboard = new Keyboard(context, info);
        keyboardView = new TokenKeyboardView(context);
        keyboardView.setLayoutParams(createLinearParams(-1,-2));
        keyboardView.setPadding(0,1,0,0);
        keyboardView.setEnabled(true);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setOnKeyboardLegalActionListener(keyboardListener);
        // Wrapping the card in a ScrollView lets it scroll when the space above the keyboard is
        // shorter than the card.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
        scrollView.addView(contentLayout);
        linearLayout.addView(scrollView);

        // The wrapper is added first so that the keyboard sits at the bottom of this vertical
        // layout.
        this.addView(linearLayout);
        this.addView(keyboardView);
    }

    private LayoutParams createLinearParams(int width, int height) {
        return new LayoutParams(width, height);
    }

    private RelativeLayout.LayoutParams createRelativeParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    /**
     * Does nothing before initView; once the views are built, it hides or shows the title bar and
     * its divider together.
     */
    public void setTitleEnable(boolean enable){
        if(rlTitle != null){
            rlTitle.setVisibility(enable ? VISIBLE : GONE);
            divider.setVisibility(enable ? VISIBLE : GONE);
        }
    }

    /**
     * Expects initView to have run, since contentLayout is created there.
     */
    public void setBackGroundColor(int color){
        setBackgroundColor(color);
        contentLayout.setBackgroundColor(color);
    }

    /**
     * Views not yet created are skipped.
     */
    public void setPwdEnable(boolean enable){
        if(keyboardView != null){
            keyboardView.setVisibility(enable ? VISIBLE : GONE);
        }
        if(keyBoardEditView != null){
            keyBoardEditView.setVisibility(enable ? VISIBLE : GONE);
        }
    }

    private KeyboardView.OnKeyboardLegalActionListener keyboardListener =
            new KeyboardView.OnKeyboardLegalActionListener() {
                @Override
                public void onCompleted() {
                    verifyPassword();
                }

                @Override
                public void onChanged(int length) {
                    // Each digit change updates the indicator with the current entry length.
                    keyBoardEditView.setLength(length);
                }

                @Override
                public void onError(int i) {
                    String msg;
                    // Codes 200 (repeated digits) and 300 or 400 (consecutive digits) get specific
                    // messages; any other code gets a generic format message.
                    switch (i) {
                        case 200:
                            msg = "密码不能为重复数字";
                            break;
                        case 300:
                            msg = "密码不能为连续数字";
                            break;
                        case 400:
                            msg = "密码不能为连续数字";
                            break;
                        default:
                            msg = "输入的密码格式错误";
                            break;
                    }
                    ToastUtil.show(context,msg);
                }
            };

    /**
     * The first two characters of each non-empty auth part are stripped before it is used as a
     * token. An empty part becomes "". getCookies always returns the two entries.
     */
    private void verifyPassword(){
        String[] authParts = AccountHelper.getCookies();
        String token_1 = TextUtils.isEmpty(authParts[0]) ? "" : authParts[0].substring(2);
        String token_2 = TextUtils.isEmpty(authParts[1]) ? "" : authParts[1].substring(2);
        // The dialog is shown before the asynchronous token request and is hidden in each of the
        // three response callbacks below.
        LoadingDialog.INSTANCE.show(context,"正在验证支付密码...");
        keyboardView.getToken(context, this.responseHandler, "mixpay", AccountHelper.getQid(), token_1, token_2);
    }

    private QcoinBaseResponseHandler responseHandler = new QcoinBaseResponseHandler() {
        @Override
        public void onSuccess(Header[] headers, Object o) {
            // The untyped result is cast to JSONObject and passed to the base handler.
            super.onSuccess(headers, (JSONObject)o);
        }

        @Override
        public void onSuccessed(JSONObject jsonObject) {
            LoadingDialog.INSTANCE.hide();
            String balance = null;
            try {
                // The token field holds a JSON string that is parsed again to read balancePay. If
                // the inner parse fails, balance keeps the raw token string; if token is missing,
                // balance stays null.
                balance = jsonObject.getString("token");
                balance = new JSONObject(balance).getString("balancePay");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Success is reported with status 0 and the balance text.
            payAction.onEvent(65315,keyboardView,0,balance);
        }

        @Override
        public void onNetWorkError(int statusCode,String error) {
            LoadingDialog.INSTANCE.hide();
            // Network failures pass the HTTP status code and the error text through unchanged.
            payAction.onEvent(65315,keyboardView,statusCode,error);
        }

        @Override
        public void onFailed(String s, String s1, String msg) {
            LoadingDialog.INSTANCE.hide();
            // An empty code becomes 9999; a non-numeric code throws NumberFormatException and no
            // event is sent.
            int code = TextUtils.isEmpty(s) ? 9999 : Integer.parseInt(s);
            payAction.onEvent(65315,keyboardView,code,msg);
        }
    };
}
