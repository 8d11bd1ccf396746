/*
 * A transparent, clickable overlay holding a 200 dp vertical list of menu entries; tapping the
 * overlay or any entry hides it and calls the close listener. Entries come from buildMenuItems as
 * name and label pairs. Each row is a RelativeLayout tagged with its MenuItem, and all rows share
 * one TagClickListener that reads the tag back and passes the name and a count to the item
 * listener. The "service" name also broadcasts that there are no new service messages and clears
 * the stored new-message flag.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.MessageManager;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuViewold extends LinearLayout {

    private LinearLayout container;
    private TextView badgeView;

    private OnItemClickListener itemClickListener;
    private OnCloseListener closeListener;
    private PayResourceManager resources;
    private Context context;
    private Intent intent;
    private TagClickListener tagClickListener = new TagClickListener();

    /**
     * Used only through the public constructor, which sets context and resources before setupView
     * reads them.
     */
    private PopupMenuViewold(Context context) {
        super(context);
    }

    public PopupMenuViewold(Context context, Intent data) {
        this(context);
        this.intent = data;
        this.context = context;
        this.resources = PayResourceManager.getInstance(context);
        setupView();
    }

    private void setupView() {
        setClickable(true);
        setGravity(Gravity.LEFT | Gravity.TOP);
        setBackgroundColor(Color.TRANSPARENT);
        // The menu starts hidden.
        setVisibility(GONE);
        // A tap on the overlay itself closes the menu.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        container = new LinearLayout(context);
        container
                .setLayoutParams(new LinearLayout.LayoutParams(DimenUtil.dip2px(
                        context, 200), LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        resources.setBackground(container, -1073741657);
        addView(container);
        populateItems();
    }

    /**
     * The same label layout params object is shared by every row.
     */
    private View createItemView(MenuItem item, RelativeLayout.LayoutParams lytLblParams) {
        RelativeLayout itemView = new RelativeLayout(context);
        itemView.setOnClickListener(tagClickListener);
        itemView.setTag(item);
        resources.setStateBackgroundColor(itemView, Color.TRANSPARENT, 0x1A000000,
                0x1A000000);
        TextView label = new TextView(context);
        label.setText(item.getLabel());
        label.setLayoutParams(lytLblParams);
        label.setTextColor(0xFF333333);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DimenUtil.scaleTextSize(context, 16));
        label.setGravity(Gravity.CENTER);
        itemView.addView(label);
        return itemView;
    }

    /**
     * An empty or null list leaves the current rows in place; otherwise all rows are rebuilt, with
     * a 1 dp divider after each one except "bank".
     */
    private void populateItems() {
        List<MenuItem> items = buildMenuItems();
        if (items == null || items.isEmpty())
            return;
        container.removeAllViews();
        LinearLayout.LayoutParams layoutParamsMatchParent = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DimenUtil.dip2px(context, 45));
        RelativeLayout.LayoutParams lytLblParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, turning the centring rule on.
        lytLblParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                (-1));
        for (MenuItem item : items) {
            if (item != null) {
                View itemView = createItemView(item, lytLblParams);
                container.addView(itemView, layoutParamsMatchParent);
                // the "bank" entry is the last one and gets no divider
                if (!item.name.equals("bank")) {
                    View dividerView = createDivider();
                    container.addView(dividerView);
                }
            }
        }
    }

    private View createDivider() {
        ImageView divider = new ImageView(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DimenUtil.dip2px(context, 1)));
        resources.setBackground(divider, 1073741990);
        return divider;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void hide() {
        if (closeListener != null)
            closeListener.onClose();
        setVisibility(View.GONE);
    }

    public interface OnItemClickListener {
        public void onItemClick(String tag, int count);
    }

    public interface OnCloseListener {
        public void onClose();
    }

    /**
     * Shared by every row; the row's tag says which entry was tapped.
     */
    private class TagClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The menu closes before the item listener runs, so the close listener always fires
            // first.
            hide();
            MenuItem mt = (MenuItem) view.getTag();

            if (itemClickListener != null) {
                // An untagged row is passed on with a null name.
                String tag = null;
                if (mt != null) {
                    tag = mt.getName();
                    if (tag.equalsIgnoreCase("service")) {
                        badgeView.setVisibility(View.GONE);
                        Intent intent = new Intent(
                                "action_no_new_service_message");
                        intent.putExtra("packagename", context.getPackageName());
                        context.sendBroadcast(intent);
                        MessageManager.getInstance(context).setNewMessageFlag(false);
                    }
                }
                // The count comes from the badge view's tag, and is 0 when there is no badge view.
                int count = 0;
                if (badgeView != null) {
                    count = ((Integer) badgeView.getTag()).intValue();
                }
                itemClickListener.onItemClick(tag, count);
            }
        }

    }

    public static class MenuItem {

        private String name;
        private String label;

        public MenuItem(String name, String label) {
            this.name = name;
            this.label = label;
        }

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

    }

    /**
     * Order is "zfbdk", "record", then "phone" and "paypwd" only when phone binding is not hidden
     * ("paypwd" also needs a password to be available), and "bank" last; so three to five entries.
     */
    public List buildMenuItems() {
        List<MenuItem> items = new ArrayList<MenuItem>();
        items.add(new MenuItem("zfbdk",
                StringResources.getString(StringResources.StringKey.manage_zfb_dk)));
        items.add(new MenuItem("record", "交易记录"));
        if (!AccountHelper.isPhoneBindingHidden()) {
            items.add(new MenuItem("phone", StringResources
                    .getString(StringResources.StringKey.manage_bind_phone_num)));
            if (PayConfig.isPwdAvailable()) {
                items.add(new MenuItem("paypwd", "手机支付密码管理"));
            }
        }

        items.add(new MenuItem("bank", StringResources
                .getString(StringResources.StringKey.manage_bind_bank_card)));
        return items;
    }
}
