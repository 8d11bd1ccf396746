package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.BindCardDetailView;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.BindPhoneContentView;
import com.qihoo.gamecenter.sdk.pay.component.PopupMenuViewold;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.order.PayOrderRepository;

import java.util.List;

/**
 * Function code 1028 (账号管理): payment management. The menu (PopupMenuViewold) opens at the
 * start and from the title bar; its "bank" item shows the bound card (BindCardDetailView) with
 * its limits, the security limit to save and the unbinding; its "phone" item binds a phone
 * (BindPhoneContentView), which hands {"errno":0,"bind_type":"phone"} back once bound.
 */
public class PayModuleTask implements LayerLauncher.LayerTask {

    private Activity activity;
    private Intent intent;
    private FrameLayout content;
    private PopupMenuViewold menu;

    @Override
    public void run(ActivityHost host, Intent intent) {
        this.activity = (Activity) host;
        this.intent = intent;
        ((ActivityCallback) activity).setActivityControl(new BaseActivityControl(host) {
            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                super.onCreateControl(savedInstanceState);
                activity.setContentView(buildView());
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
        page.addView(title, new LinearLayout.LayoutParams(-1, DimenUtil.dip2px(activity, 45)));
        content = new FrameLayout(activity);
        page.addView(content, new LinearLayout.LayoutParams(-1, -1));
        FrameLayout root = new FrameLayout(activity);
        root.addView(page);
        menu = new PopupMenuViewold(activity, intent);
        menu.setOnItemClickListener(new PopupMenuViewold.OnItemClickListener() {
            @Override
            public void onItemClick(String tag, int count) {
                if ("bank".equals(tag)) {
                    showBoundCard();
                } else if ("phone".equals(tag)) {
                    content.removeAllViews();
                    content.addView(new BindPhoneContentView(activity, intent));
                }
            }
        });
        root.addView(menu, new FrameLayout.LayoutParams(-1, -1));
        return root;
    }

    private void showBoundCard() {
        final String qid = intent.hasExtra("qihoo_user_id") ? intent.getStringExtra("qihoo_user_id") : AccountHelper.getQid();
        final String token = intent.hasExtra("access_token") ? intent.getStringExtra("access_token") : AccountHelper.getAccessToken();
        intent.putExtra("qihoo_user_id", qid);
        intent.putExtra("access_token", token);
        PayOrderRepository.loadBoundCards(qid, token, new PayOrderRepository.CardListCallback() {
            @Override
            public void onResult(int code, String msg, List<BankCardInfo> cards) {
                content.removeAllViews();
                if (cards == null || cards.isEmpty()) {
                    showText(code != 0 ? msg : "暂无绑定的银行卡");
                    return;
                }
                final BankCardInfo card = cards.get(0);
                LinearLayout page = new LinearLayout(activity);
                page.setOrientation(LinearLayout.VERTICAL);
                TextView name = new TextView(activity);
                name.setText(card.getBankName() + " " + card.getCardTypeName() + " 尾号" + card.getCardTail());
                page.addView(name);
                final BindCardDetailView detail = new BindCardDetailView(activity);
                detail.buildLayout(intent.getBooleanExtra("screen_orientation", false) ? 65282 : 65281);
                detail.setBindCard(card, qid, token);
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

    private void showText(String text) {
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        content.addView(view);
    }
}
