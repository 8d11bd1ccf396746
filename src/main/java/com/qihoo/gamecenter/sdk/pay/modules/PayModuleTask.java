/*
 * run fills any missing user id and token on the intent and then installs a control; the page is
 * built only when that control's create step runs. Every screen draws into one shared content
 * frame: each menu item clears it and adds its own page, and the server-backed items do this only
 * once their answer arrives. The menu sits over the page in a root frame and is shown again from
 * the title button. buildView has to run before the menu is touched, because it is the only place
 * that creates the menu.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.app.AppInfo;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.BindCardDetailView;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.BindPhoneContentView;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdLimitSetView;
import com.qihoo.gamecenter.sdk.pay.component.PopupMenuViewold;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.order.PayOrderRepository;
import com.qihoo.gamecenter.sdk.pay.task.DaikouSignQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;
import com.zentero.qcoinpay.QcoinUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * Function code 1028 (账号管理): payment management. The menu (PopupMenuViewold) opens at the
 * start and from the title bar; its "bank" item shows the bound card (BindCardDetailView) with
 * its limits, the security limit to save and the unbinding; its "phone" item binds a phone
 * (BindPhoneContentView), which hands {"errno":0,"bind_type":"phone"} back once bound; "paypwd"
 * the password-free limit (PayPwdLimitSetView) and the mobile pay password's pages (MimaManAct);
 * "zfbdk" whether password-free Alipay ("daikou") is signed; "record" the user's orders.
 */
public class PayModuleTask implements LayerLauncher.LayerTask {

    /**
     * Set in run and read by every other method, so run must come first.
     */
    private Activity activity;
    private Intent intent;
    /**
     * The single area below the title that each menu item replaces.
     */
    private FrameLayout content;
    /**
     * Null until buildView creates it.
     */
    private PopupMenuViewold menu;

    @Override
    public void run(ActivityHost host, Intent intent) {
        this.activity = (Activity) host;
        this.intent = intent;
        // Filled only when the extra is absent; an extra that is present but empty is kept as it
        // is.
        if (!intent.hasExtra("qihoo_user_id")) {
            intent.putExtra("qihoo_user_id", AccountHelper.getQid());
        }
        if (!intent.hasExtra("access_token")) {
            intent.putExtra("access_token", AccountHelper.getAccessToken());
        }
        ((ActivityCallback) activity).setActivityControl(new BaseActivityControl(host) {
            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                super.onCreateControl(savedInstanceState);
                activity.setContentView(buildView());
                // Must come after setContentView, since buildView is what assigns menu; this makes
                // the menu open at the start.
                menu.setVisibility(View.VISIBLE);
            }
        });
    }

    private View buildView() {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(0xFFF6F6F6);
        Button title = new Button(activity);
        title.setText("支付管理");
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setVisibility(View.VISIBLE);
            }
        });
        // -1 is MATCH_PARENT; the 45 dp title height is converted to pixels for this screen.
        page.addView(title, new LinearLayout.LayoutParams(-1, DimenUtil.dip2px(activity, 45)));
        content = new FrameLayout(activity);
        // Added after the title in a vertical layout, so it takes whatever height the title
        // leaves.
        page.addView(content, new LinearLayout.LayoutParams(-1, -1));
        // The menu is added after the page, so it is drawn on top of it as a full-screen overlay.
        FrameLayout root = new FrameLayout(activity);
        root.addView(page);
        menu = new PopupMenuViewold(activity, intent);
        // An unknown tag does nothing and the count is ignored; only the "phone" page is built
        // without waiting for the server.
        menu.setOnItemClickListener(new PopupMenuViewold.OnItemClickListener() {
            @Override
            public void onItemClick(String tag, int count) {
                if ("bank".equals(tag)) {
                    showBoundCard();
                } else if ("phone".equals(tag)) {
                    content.removeAllViews();
                    content.addView(new BindPhoneContentView(activity, intent));
                } else if ("paypwd".equals(tag)) {
                    showPwdLimit();
                } else if ("zfbdk".equals(tag)) {
                    showDaikou();
                } else if ("record".equals(tag)) {
                    showRecords();
                }
            }
        });
        root.addView(menu, new FrameLayout.LayoutParams(-1, -1));
        return root;
    }

    private void showBoundCard() {
        final String qid = intent.getStringExtra("qihoo_user_id");
        final String token = intent.getStringExtra("access_token");
        // Reloads from the server on every visit, which also replaces the repository's kept card
        // list.
        PayOrderRepository.loadBoundCards(qid, token, new PayOrderRepository.CardListCallback() {
            @Override
            public void onResult(int code, String msg, List<BankCardInfo> cards) {
                // Cleared only when the answer arrives, so the previous page stays on screen while
                // loading.
                content.removeAllViews();
                if (cards == null || cards.isEmpty()) {
                    // A failed load gives code -1 with no cards, so its message is shown; a
                    // successful but empty list shows the "no bound card" text.
                    showText(code != 0 ? msg : "暂无绑定的银行卡");
                    return;
                }
                // Only the first card in the list is shown and managed.
                final BankCardInfo card = cards.get(0);
                LinearLayout page = new LinearLayout(activity);
                page.setOrientation(LinearLayout.VERTICAL);
                TextView name = new TextView(activity);
                // A field the server left out appears as "null" in this label.
                name.setText(card.getBankName() + " " + card.getCardTypeName() + " 尾号" + card.getCardTail());
                page.addView(name);
                final BindCardDetailView detail = new BindCardDetailView(activity);
                // The layout code depends on the screen_orientation extra; without the extra it is
                // 65281.
                detail.buildLayout(intent.getBooleanExtra("screen_orientation", false) ? 65282 : 65281);
                detail.setBindCard(card, qid, token);
                // Height 0 with weight 1 lets the detail take the space left between the name and
                // the two buttons.
                page.addView(detail, new LinearLayout.LayoutParams(-1, 0, 1));
                Button save = new Button(activity);
                save.setText("保存安全额度");
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detail.changeSafeLimit(intent);
                    }
                });
                page.addView(save);
                Button unbind = new Button(activity);
                unbind.setText("解除绑定");
                unbind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Runnable re-runs showBoundCard, which loads the list again and
                        // redraws it, showing the no-card text once none remain.
                        detail.unbindCard(qid, token, card.getCardId(), card.getCardType(), new Runnable() {
                            @Override
                            public void run() {
                                showBoundCard();
                            }
                        });
                    }
                });
                page.addView(unbind);
                content.addView(page);
            }
        });
    }

    /** The limit as the cashier reads it (prefs), saved with the pay password; the password's own pages. */
    private void showPwdLimit() {
        content.removeAllViews();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        final PayPwdLimitSetView limit = new PayPwdLimitSetView(activity);
        // Starts from the values the cashier reads: the switch defaults to off when it was never
        // saved.
        limit.setParams(PrefsUtil.getBoolean(activity, "pay_pwd_limit_switch", false),
                PrefsUtil.getLong(activity, "pay_pwd_limit"), null);
        page.addView(limit, new LinearLayout.LayoutParams(-1, -2));
        Button save = new Button(activity);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limit.applyIntent(intent);
            }
        });
        page.addView(save);
        Button manage = new Button(activity);
        manage.setText("手机密码管理");
        manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registered before the pages are opened, so their closing broadcast is not
                // missed.
                listenPwdMan();
                String[] cookies = AccountHelper.getCookies();
                // A cookie that is null or empty is passed as ""; otherwise its first two
                // characters are dropped. The last argument is also the suffix of the action the
                // receiver listens for.
                QcoinUtil.gotoMobilePwdMan(activity, intent.getStringExtra("qihoo_user_id"),
                        TextUtils.isEmpty(cookies[0]) ? "" : cookies[0].substring(2),
                        TextUtils.isEmpty(cookies[1]) ? "" : cookies[1].substring(2),
                        PrefsUtil.getInt(activity, "pay_pwd_switch") == 1, "pm_is_caller");
            }
        });
        page.addView(manage);
        content.addView(page);
    }

    /** MimaManAct's man_state when it closes, taken as the cashier takes pay_state: 700 set, 800 not. */
    private void listenPwdMan() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent state) {
                // Unregisters on the first broadcast, so each registration handles a single close.
                activity.unregisterReceiver(this);
                // A missing man_state reads as 0, which matches neither case, so nothing is
                // changed.
                int manState = state.getIntExtra("man_state", 0);
                if (manState == 700 || manState == 800) {
                    // Updates both the in-memory config and the prefs the cashier reads; for
                    // example, 700 stores 1 in both places.
                    PayConfig.setPayPwdSwitch(manState == 700 ? 1 : 0);
                    PrefsUtil.putInt(activity, "pay_pwd_switch", manState == 700 ? 1 : 0);
                }
            }
        };
        // The action is the package name joined directly to "pm_is_caller", with no separator.
        IntentFilter filter = new IntentFilter(activity.getPackageName() + "pm_is_caller");
        // From API 33 registerReceiver takes an export flag; RECEIVER_NOT_EXPORTED keeps other
        // apps from delivering this action.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    /** The app's password-free Alipay signing as the pay server knows it. */
    private void showDaikou() {
        // The app key is the task's only argument.
        new DaikouSignQueryTask(activity, new AsyncCallbackRunner.DataCallback<DaikouSignQueryTask.Result>() {
            @Override
            public void onResult(int code, String msg, DaikouSignQueryTask.Result result) {
                content.removeAllViews();
                // With no result the runner's message is shown; with a nonzero error code, the
                // server's message is shown.
                if (result == null || result.getErrorCode() != 0) {
                    showText(result == null ? msg : result.getMessage());
                } else if (TextUtils.isEmpty(result.getSignAccountId())) {
                    showText("未开通支付宝代扣");
                } else {
                    showText("已开通支付宝代扣（" + result.getSignAccountId() + "）");
                }
            }
        }).execute(AppInfo.getAppKey());
    }

    /** The user's orders as the pay server lists them. */
    private void showRecords() {
        new AsyncCallbackRunner<JSONObject>(new AsyncCallbackRunner.DataCallback<JSONObject>() {
            @Override
            public void onResult(int code, String msg, JSONObject answer) {
                content.removeAllViews();
                // With no answer the runner's message is shown; an answer without orders shows the
                // "no records" text instead.
                JSONArray orders = answer == null ? null : answer.optJSONArray("data");
                if (orders == null || orders.length() == 0) {
                    showText(answer == null ? msg : "暂无交易记录");
                    return;
                }
                LinearLayout list = new LinearLayout(activity);
                list.setOrientation(LinearLayout.VERTICAL);
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject order = orders.optJSONObject(i);
                    TextView row = new TextView(activity);
                    // The amount is in fen and is shown in yuan, so 600 becomes "6.0元"; status 0
                    // reads as paid and any other value as unpaid.
                    row.setText(order.optString("product_name") + " " + order.optLong("amount") / 100.0 + "元 "
                            + (order.optInt("status") == 0 ? "支付成功" : "未支付") + " 订单号" + order.optString("order_id"));
                    list.addView(row);
                }
                content.addView(list);
            }
        }) {
            @Override
            protected JSONObject doRequest(String... params) throws Exception {
                // Both values come from the intent, which run has already filled in.
                HashMap<String, String> form = new HashMap<String, String>();
                form.put("qid", intent.getStringExtra("qihoo_user_id"));
                form.put("access_token", intent.getStringExtra("access_token"));
                return PayRequest.post("/order/list", form);
            }
        }.execute();
    }

    /**
     * Only appends; each caller clears content first, so one message fills the area.
     */
    private void showText(String text) {
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        content.addView(view);
    }
}
