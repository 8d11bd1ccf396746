/*
 * Builds a settings panel for password-free small payments: a switch row, a row of amount radio
 * buttons with a matching row of labels, and a tip text. setParams loads the saved on/off state,
 * saved amount and offered amounts into these widgets. applyIntent then compares the widgets with
 * the saved state and either reports back at once or runs a chain of confirm dialog, password
 * dialog, password verification and a limit-submit task. Each path ends in notifyResult, which
 * tells the listener, except that the first call after a password-error dialog is swallowed
 * through alreadyShowErr. The intent, messages, password and open dialog are kept in fields so
 * later callbacks can read them.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayPwdCustomRadioButton;
import com.qihoo.gamecenter.sdk.pay.component.PayPwdRadioContainerView;
import com.qihoo.gamecenter.sdk.pay.component.PwdPayDialog;
import com.qihoo.gamecenter.sdk.pay.dialog.PayDialog2;
import com.qihoo.gamecenter.sdk.pay.pwd.PayPwdVerifier;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.task.PayLimitTask;
import com.qihoo.gamecenter.sdk.pay.util.LimitSetListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;

import java.util.ArrayList;

public class PayPwdLimitSetView extends LinearLayout {

    private PayPwdCustomRadioButton switchButton;
    private PayPwdRadioContainerView radioContainer;
    private TextView tipText;
    private LinearLayout radioLayout, amountLabelLayout;
    private ArrayList limitList;
    /**
     * Saved switch state from params[0]; needsConfirm compares the live switch against it to
     * decide what changed.
     */
    private boolean isOpen = false;
    /**
     * Saved amount in the units shown on the labels, which is params[1] divided by 100 (5000
     * becomes 50); read only when the saved state is open, so otherwise it keeps 200 or the last
     * value read.
     */
    private long userLastLimit = 200;
    private LinearLayout rootLayout;
    private LimitSetListener listener;
    private Context globalContext;
    /**
     * Expected layout: [0] Boolean open flag, [1] Long saved amount in hundredths (read only when
     * open), [2] ArrayList of Long amounts or null; any non-empty array must have at least three
     * entries.
     */
    private Object[] params;
    /**
     * Written by needsConfirm; the confirm dialog shows it.
     */
    private String confirmMsg;
    /**
     * Set by applyIntent and read later for orientation, user id, token, and as the carrier of the
     * entered password handed to the verifier.
     */
    private Intent globalIntent;
    /**
     * Written by needsConfirm; shown after a successful submit, falling back to the server message
     * when empty.
     */
    private String successMsg;
    private boolean isLandspace;
    /**
     * Derived from the intent's orientation flag in applyIntent and passed to the error dialog.
     */
    private int screenMode;
    /**
     * Value returned by a successful verification; sent as the last argument of the limit task.
     */
    private String payPwd;
    /**
     * Set when a password-error dialog is shown so that the next notifyResult call is skipped
     * once.
     */
    private boolean alreadyShowErr;
    /**
     * The password dialog currently open, if any; the result handler and the error dialog's
     * buttons dismiss it.
     */
    private PwdPayDialog pwdDialog;
    /**
     * The in-flight submit task; cleared once its result has been handled.
     */
    private PayLimitTask mInitLimitTask;
    private PayResourceManager mResHelper;

    /**
     * The view tree is built here, so every widget field exists before setParams or applyIntent
     * can touch it.
     */
    public PayPwdLimitSetView(final Context context) {
        super(context);
        globalContext = context;
        mResHelper = PayResourceManager.getInstance(context);
        initView(context);
    }

    /**
     * rootLayout must be added and assigned before the two add methods run, because both append
     * into it; the switch row is added first so it sits above the amount rows.
     */
    private void initView(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        int pTop = DimenUtil.dip2px(context, 15);
        int pLeft = DimenUtil.dip2px(context, 20);
        rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rootLayout.setPadding(pLeft, pTop, pLeft, 0);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(rootLayout);
        addSwitchItem(context);
        addLimitList(context);
    }

    /**
     * Puts the label on the left and the switch on the right of a 50dp row.
     */
    private void addSwitchItem(Context context) {
        LayoutParams rparam = new LayoutParams(
                LayoutParams.MATCH_PARENT, DimenUtil.dip2px(context, 50));
        RelativeLayout r = new RelativeLayout(context);
        r.setLayoutParams(rparam);

        RelativeLayout.LayoutParams tparam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tparam.addRule(RelativeLayout.CENTER_VERTICAL);

        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setText("小额免密支付");
        t.setTextColor(Color.BLACK);
        t.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                DimenUtil
                        .scaleTextSize(context, 16));

        r.addView(t, tparam);

        RelativeLayout.LayoutParams iparam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iparam.addRule(RelativeLayout.CENTER_VERTICAL);
        switchButton = new PayPwdCustomRadioButton(context);
        switchButton.setBackgroundDrawable(PayResourceManager.getInstance(context).getDrawable(1073742054, 1073742053, 1073742054));
        switchButton.setCancleCheckedAble(true);
        switchButton.setLayoutParams(iparam);
        // Turning the switch off clears any chosen amount and resets the tip to its generic text;
        // turning it on with nothing chosen selects the button tagged "200", so an open switch
        // normally has a selection.
        switchButton
                .setOnCheckedChangeListener(new PayPwdCustomRadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            PayPwdCustomRadioButton button, boolean isChecked) {
                        PayLog.log("PayPwdLimitSetView", "switchBtn:" + isChecked);
                        if (!isChecked) {
                            radioContainer.clearChecked();
                            updateTip("");
                        } else if (!radioContainer.hasChecked()) {
                            radioContainer.setCheckedByTag(200 + "");
                        }
                    }
                });
        r.addView(switchButton);

        rootLayout.addView(r);
    }

    /**
     * Stacks the radio buttons above their labels; both rows get the same sequence of equal-weight
     * dividers, so each label lines up under its button.
     */
    private void addLimitList(Context context) {
        radioLayout = new LinearLayout(context);
        radioLayout.setOrientation(LinearLayout.VERTICAL);
        radioLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        radioLayout.setPadding(0, DimenUtil.dip2px(context, 30), 0, DimenUtil.dip2px(
                context, 20));
        radioLayout.setGravity(Gravity.CENTER);
        mResHelper.setBackground(radioLayout, -1073741655);

        amountLabelLayout = new LinearLayout(context);
        amountLabelLayout.setOrientation(LinearLayout.HORIZONTAL);
        amountLabelLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        amountLabelLayout.setPadding(0, 0, 0, DimenUtil.dip2px(
                context, 10));
        amountLabelLayout.setGravity(Gravity.CENTER);

        radioContainer = new PayPwdRadioContainerView(context);
        radioContainer.setOrientation(LinearLayout.HORIZONTAL);
        radioContainer.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        radioContainer.setPadding(0, DimenUtil.dip2px(context, 10), 0, DimenUtil.dip2px(
                context, 5));
        radioContainer.setGravity(Gravity.CENTER);
        // Any chosen amount also forces the switch on and writes that amount into the tip. If
        // setting the switch fires its listener, that branch finds a button already checked and
        // leaves the choice alone.
        radioContainer.setOnchangedListener(new PayPwdCustomRadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(PayPwdCustomRadioButton button, boolean isChecked) {
                if (radioContainer.hasChecked()) {
                    switchButton.setChecked(true);
                    updateTip(radioContainer.getCheckedButton().getTag().toString());
                }
            }
        });
        radioLayout.addView(radioContainer);
        radioLayout.addView(amountLabelLayout);
        rootLayout.addView(radioLayout);

        LayoutParams lparam = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lparam.topMargin = DimenUtil.dip2px(context, 10);
        tipText = new TextView(context);
        tipText.setLayoutParams(lparam);
        tipText.setText("单笔金额小于您设置的额度时，可体验快捷'无密支付'。\n以上规则，只针对银行卡支付");
        rootLayout.addView(tipText);
    }

    /**
     * The specific text appears only when the switch is on and an amount is given: "50" gives
     * "支付金额小于50元/次时，无需输入手机支付密码。". Otherwise the generic sentence is used. Both end with the
     * bank-card note.
     */
    private void updateTip(String amount) {
        String _tip;
        if (switchButton.isChecked() && !TextUtils.isEmpty(amount)) {
            _tip = "支付金额小于" + amount + "元/次时，无需输入手机支付密码。";
        } else
            _tip = "单笔金额小于您设置的额度时，可体验快捷'无密支付'。";
        _tip = _tip + "\n以上规则，只针对银行卡支付";
        tipText.setText(_tip);

        tipText.postInvalidate();
    }

    /**
     * Loading new values rebuilds the amount rows at once, discarding any choice the user had
     * made.
     */
    public void setParams(Object... params) {
        this.params = params;
        refreshLimits();
    }

    /**
     * Empties both rows before rebuilding; without this, repeated setParams calls would stack
     * duplicate buttons.
     */
    private void refreshLimits() {
        if (radioContainer != null)
            radioContainer.removeAllViews();
        if (amountLabelLayout != null)
            amountLabelLayout.removeAllViews();
        if (params != null && params.length > 0) {
            isOpen = (Boolean) params[0];
            if (isOpen) {
                // Integer division drops any remainder: 5050 becomes 50.
                userLastLimit = (Long) params[1] / 100;
            }
            limitList = (ArrayList) params[2];
            // A null or empty list falls back to the five default amounts.
            if (limitList == null || limitList.isEmpty()) {
                addDefaultLimits();
            } else {
                for (int i = 0; i < limitList.size(); i++) {
                    // Only the final amount is flagged as last, which hides the divider after its
                    // button.
                    if (i == limitList.size() - 1)
                        addLimitItem(globalContext,
                                (Long) limitList.get(i), true);
                    else
                        addLimitItem(globalContext,
                                (Long) limitList.get(i), false);
                    PayLog.log("PayPwdLimitSetView", limitList.get(i));
                }
            }
        } else {
            addDefaultLimits();
        }
        // Syncs the widgets with the saved state. When open, the button whose tag equals the saved
        // amount is checked. When closed, the selection is cleared and the switch is off, so
        // updateTip shows the generic text even though it gets an amount.
        if (isOpen) {
            PayLog.log("PayPwdLimitSetView", "current mUserLastLimitAmount:" + userLastLimit);
            radioContainer.setCheckedByTag(userLastLimit + "");
            switchButton.setChecked(true);
            updateTip(userLastLimit + "");
        } else {
            radioContainer.clearChecked();
            switchButton.setChecked(false);
            updateTip(userLastLimit + "");
        }

    }

    /**
     * Adds amounts in falling order; 10 is passed as last so no visible divider follows it.
     */
    private void addDefaultLimits() {
        addLimitItem(globalContext, 200, false);
        addLimitItem(globalContext, 100, false);
        addLimitItem(globalContext, 50, false);
        addLimitItem(globalContext, 30, false);
        addLimitItem(globalContext, 10, true);
    }

    /**
     * On the first item each row gets an invisible leading divider. Every item then adds its
     * button plus a divider (hidden only after the last) and its label plus an always-invisible
     * divider. With the five defaults the button row holds 1 + 5 × 2 = 11 children and so does the
     * label row.
     */
    private void addLimitItem(Context context, long amount,
                              boolean isLast) {
        if (radioContainer.getChildCount() == 0) {
            View divider = createDivider();
            divider.setVisibility(View.INVISIBLE);
            radioContainer.addView(divider);
            View labelDivider = createDivider();
            labelDivider.setVisibility(View.INVISIBLE);
            amountLabelLayout.addView(labelDivider);
        }
        radioContainer.addView(createLimitButton(context, amount));
        View d = createDivider();
        radioContainer.addView(d);
        if (isLast)
            d.setVisibility(View.INVISIBLE);
        d = createDivider();
        d.setVisibility(View.INVISIBLE);
        amountLabelLayout.addView(createAmountLabel(amount));
        amountLabelLayout.addView(d);
    }

    /**
     * Width MATCH_PARENT with weight 1 lets all dividers share the leftover width equally around
     * the fixed 40dp items.
     */
    private View createDivider() {
        ImageView d = new ImageView(globalContext);
        d.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1));
        d.setBackgroundDrawable(PayResourceManager.getInstance(globalContext).getDrawable(-1073741606));
        return d;
    }

    /**
     * The 40dp width equals the button width, so each label sits centred under its button in the
     * matching slot.
     */
    private TextView createAmountLabel(long amount) {
        TextView t = new TextView(globalContext);
        t.setLayoutParams(new LayoutParams(DimenUtil.dip2px(globalContext,
                40), LayoutParams.WRAP_CONTENT));
        t.setTextColor(Color.GRAY);
        t.setText(amount + "元");
        t.setGravity(Gravity.CENTER);
        return t;
    }

    private PayPwdCustomRadioButton createLimitButton(Context context,
                                                      long amount) {
        PayPwdCustomRadioButton r = new PayPwdCustomRadioButton(context);
        // The tag holds the amount as a string; setCheckedByTag and getCurrentLimitAmount both
        // rely on this format.
        r.setTag(amount + "");
        r.setLayoutParams(new LayoutParams(DimenUtil.dip2px(context, 40),
                DimenUtil.dip2px(context, 40)));
        r.setGravity(Gravity.CENTER_HORIZONTAL);
        r.setBackgroundDrawable(PayResourceManager.getInstance(context).getDrawable(1073742049, 1073742050, 1073742049));

        return r;
    }

    /**
     * Returns true only if the user changed something. Either the switch differs from the saved
     * state, or it stays on with a different amount: saved 50 with 100 chosen asks
     * "确认修改小额免密的金额吗?". When the switch stays off it returns false and leaves both messages as they
     * were.
     */
    private boolean needsConfirm() {
        PayLog.log("PayPwdLimitSetView", "switchBtn checked:" + switchButton.isChecked());
        PayLog.log("PayPwdLimitSetView", "mIsOpen :" + isOpen);
        boolean needsConfirmation = false;
        if (switchButton.isChecked() == isOpen) {
            // switch unchanged: confirm only if the selected amount differs
            if (switchButton.isChecked()) {
                // With no button checked (a list without 200 or the saved amount), the saved
                // amount stands unchanged.
                long _newAmount = radioContainer.getCheckedButton() != null
                        ? getCurrentLimitAmount() : userLastLimit;
                confirmMsg = _newAmount == userLastLimit ? ""
                        : "确认修改小额免密的金额吗?";
                successMsg = _newAmount == userLastLimit ? "" : "小额免密的金额修改成功";
                needsConfirmation = _newAmount != userLastLimit;
            }
        } else {
            if (switchButton.isChecked()) {
                confirmMsg = "确认开启小额免密支付吗?";
                successMsg = "小额免密支付已开启";
            } else {
                confirmMsg = "确认关闭小额免密支付吗?";
                successMsg = "小额免密支付已关闭";
            }
            needsConfirmation = true;
        }
        return needsConfirmation;
    }

    public boolean isSwitchOn() {
        return switchButton.isChecked();
    }

    /**
     * Parses the checked button's tag, so 0 is returned when nothing is checked.
     */
    public long getCurrentLimitAmount() {
        long _amount = 0;
        if (radioContainer.getCheckedButton() != null) {
            _amount = Long.parseLong(radioContainer.getCheckedButton().getTag().toString());
        }
        PayLog.log("PayPwdLimitSetView", "getCurrentLimitAmount:" + _amount);
        return _amount;
    }

    public void setOnBtnClickListener(LimitSetListener l) {
        listener = l;
    }

    /**
     * Entry point when the user commits the settings. A missing orientation extra counts as
     * landscape. Unchanged settings skip all dialogs and go straight to notifyResult.
     */
    public final void applyIntent(Intent intent) {
        globalIntent = intent;
        isLandspace = globalIntent.getBooleanExtra("screen_orientation", true);
        screenMode = isLandspace ? 65282
                : 65281;
        if (needsConfirm()) {
            showConfirmDialog();
        } else {
            notifyResult();
        }
    }

    /**
     * Cancelling reports back without saving; confirming moves on to the password dialog.
     */
    private void showConfirmDialog() {
        PayDialog dialog = new PayDialog(globalContext);
        dialog.initialize2(0);

        dialog.setTitle("小额免密支付");

        dialog.setContent(confirmMsg, Gravity.CENTER, new LinearLayout.LayoutParams(
                DimenUtil.dip2px(globalContext, 310), -2));

        dialog.setLeftButton("取消", null);

        dialog.setLeftButton("取消", new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                notifyResult();
            }
        });
        dialog.setRightButton("确定", new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showPwdDialog();
            }
        });
        dialog.show();
    }

    /**
     * Opens a new password dialog each time; the error dialog's retry path calls this again.
     */
    private void showPwdDialog() {
        pwdDialog = new PwdPayDialog(globalContext,
                0);
        pwdDialog.setCallback(new PwdPayDialog.PwdPayListener() {

            @Override
            public void onCancel() {
                notifyResult();
            }

            @Override
            public void onForgetPassword() {

            }

            @Override
            public void onSubmit(String payPwd) {
                // With no network the password dialog stays open so the user can retry after the
                // toast.
                if (!NetworkUtil.isNetworkAvailable(globalContext)) {
                    ToastUtil.show(globalContext, "请检查您的网络是否可用");
                    LoadingDialog.INSTANCE.hide();
                } else {
                    pwdDialog.dismiss();
                    // The entered password travels to the verifier inside the shared intent under
                    // "pay_pwd".
                    globalIntent.putExtra("pay_pwd", payPwd);
                    PayPwdVerifier verifier = new PayPwdVerifier(globalContext);
                    verifier.verify(globalIntent,
                            new PayDelegate.PayListener() {

                                // The verifier's callbacks drive the shared loading dialog, and
                                // its final status goes to handlePayResult.
                                @Override
                                public void onStart() {
                                    LoadingDialog.INSTANCE.show(globalContext,
                                            "正在设置,请稍候...");
                                }

                                @Override
                                public void onProgress(boolean hideDialog, String msg) {
                                    if (hideDialog) {
                                        LoadingDialog.INSTANCE.hide();
                                    } else
                                        LoadingDialog.INSTANCE.show(globalContext,
                                                msg);
                                }

                                @Override
                                public void onPayStatus(PayDelegate.PayStatus status, String info, String extra) {
                                    handlePayResult(status, info, extra);
                                }

                            });
                }

            }
        });
        pwdDialog.focusInput();
        pwdDialog.show();
    }

    /**
     * Resets the error flag and closes any password dialog before branching on the verification
     * status.
     */
    private void handlePayResult(PayDelegate.PayStatus status, String info, String extra) {
        alreadyShowErr = false;
        if (pwdDialog != null) {
            pwdDialog.dismiss();
            pwdDialog = null;
        }
        // On success the loading dialog stays up; the submit task's result handler hides it.
        if (PayDelegate.PayStatus.VERIFY_MOBILE_PAY_PWD_SUCCESS == status) {
            payPwd = extra;
            submitLimit();
        } else {
            LoadingDialog.INSTANCE.hide();
            // A wrong password shows an error dialog whose retry reopens the password dialog. The
            // flag makes the first notifyResult after this, for example from that dialog's dismiss
            // listener, return without telling the listener.
            if (PayDelegate.PayStatus.MOBILE_PAY_PWD_ERROR == status) {
                alreadyShowErr = true;
                showErrorDialog(extra, new Runnable() {

                    @Override
                    public void run() {
                        showPwdDialog();
                    }
                }, false);
            } else if (PayDelegate.PayStatus.MOBILE_PAY_PWD_ERROR_LOCK == status) {
                showErrorDialog(extra, null, true);
            } else if (PayDelegate.PayStatus.LOCERROR == status) {
                notifyResult();
            } else if (PayDelegate.PayStatus.QT_INVALID == status) {
                Intent intent = new Intent();
                intent.putExtra("action_code", 4009911);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClassName(globalContext,
                        "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                globalContext.startActivity(intent);
            } else {
                ToastUtil.show(globalContext, extra);
                notifyResult();
            }
        }
    }

    /**
     * hideYiHuan picks the left label, "取消" instead of "重试", and stops the retry runnable from
     * running. The dialog cannot be cancelled by back or outside touch, so only its buttons close
     * it, and any dismissal runs notifyResult.
     */
    private void showErrorDialog(String tip, final Runnable retryRunnable,
                                 final boolean hideYiHuan) {
        String btnLeftName = hideYiHuan ? "取消" : "重试";
        final PayDialog payDialog = new PayDialog(globalContext);
        payDialog.initialize2(screenMode);
        payDialog.setTitle("友情提醒");
        payDialog.setLeftButton(btnLeftName, new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pwdDialog != null)
                    pwdDialog.dismiss();
                if (hideYiHuan || retryRunnable == null)
                    return;
                retryRunnable.run();
            }
        });
        payDialog.setRightButton("忘记密码", new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network the toast is shown and this dialog is shown again.
                if (!NetworkUtil.isNetworkAvailable(globalContext)) {
                    ToastUtil.show(globalContext, "网络环境不通");
                    if (payDialog != null)
                        payDialog.show();
                } else {
                    if (pwdDialog != null)
                        pwdDialog.dismiss();
                    PayDialog2 resetDialog = new PayDialog2(globalContext);
                    resetDialog.show(true);

                }

            }
        });
        payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                notifyResult();
            }
        });
        payDialog.setContent(tip, Gravity.CENTER, new LinearLayout.LayoutParams(
                DimenUtil.dip2px(globalContext, 310), -2));
        payDialog.setCancelable(false);
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.show();
    }

    /**
     * Switch on sends type "Y" with the chosen amount times 100 (50 becomes "5000"). Switch off
     * sends type "N" with a fixed 20000. The arguments go in the order user id, token, amount,
     * type, password.
     */
    private void submitLimit() {
        String qid = globalIntent.getStringExtra("qihoo_user_id");
        String token = globalIntent.getStringExtra("access_token");
        String _type = "N";
        long newAmount = 20000;
        if (switchButton.isChecked()) {
            _type = "Y";
            newAmount = getCurrentLimitAmount() * 100;
        }
        mInitLimitTask = new PayLimitTask(globalContext, new AsyncCallbackRunner.DataCallback() {
            @Override
            public void onResult(int stateCode, String msg, Object data) {
                handleResult(stateCode, msg, (PayLimitTask.LimitResult) data);
            }

            // Runs for every outcome. It hides the loading dialog, toasts the task message on a
            // non-zero status, and otherwise checks the result's own success flag. On success it
            // stores the new state in PayConfig and in preferences, writing the amount only when
            // switching on, in the same hundredths as the request. It always clears the task and
            // reports back.
            public void handleResult(int status, String msg, PayLimitTask.LimitResult data) {
                LoadingDialog.INSTANCE.hide();
                if (status != 0)
                    ToastUtil.show(globalContext, msg);
                else {
                    if (data != null && data.isSuccess()) {
                        if (switchButton.isChecked()) {
                            updateSwitchState(true);
                            PayConfig.setLimitEnabled(true);
                            PayConfig.setLimitAmount((int) getCurrentLimitAmount() * 100);
                            PrefsUtil.putBoolean(globalContext, "pay_pwd_limit_switch", true);
                            PrefsUtil.putLong(globalContext, "pay_pwd_limit",
                                    getCurrentLimitAmount() * 100);
                        } else {
                            updateSwitchState(false);
                            PayConfig.setLimitEnabled(false);
                            PrefsUtil.putBoolean(globalContext, "pay_pwd_limit_switch", false);
                        }
                        String tip = null;
                        tip = successMsg;
                        if (TextUtils.isEmpty(tip))
                            tip = data.getMessage();
                        ToastUtil.show(globalContext, tip);
                    } else {
                        String errMsg = "";
                        if (TextUtils.isEmpty(errMsg))
                            errMsg = "您的小额免密支付更改失败";
                        if (TextUtils.isEmpty(errMsg))
                            errMsg = data.getMessage();
                        ToastUtil.show(globalContext, errMsg);
                    }
                }

                mInitLimitTask = null;
                notifyResult();
            }
        });

        mInitLimitTask.execute(qid, token, newAmount + "", _type, payPwd);
    }

    private void updateSwitchState(boolean isOpen) {
        if (DimenUtil.isPad(globalContext)) {
            if (isOpen) {
            } else {
            }
        }
    }

    /**
     * Swallows exactly one notification after a password-error dialog and clears the flag.
     * Otherwise it sends the listener a fixed event code with this view, if a listener is set.
     */
    private void notifyResult() {
        if (alreadyShowErr) {
            alreadyShowErr = false;
            return;
        }
        if (listener != null)
            listener.onEvent(65305, this, 0);
    }


}
