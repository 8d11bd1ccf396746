/*
 * Builds the personal-center header in code as a vertical LinearLayout. A padded container holds
 * the user row, a hidden login prompt, a hidden tab strip, a gift caption and two rows of three
 * grid cells, and a hidden empty-state text follows it. Each part gets a ResourceIds id so other
 * code can find it and toggle it after construction. The helpers share the activity context and
 * convert every size through DimenUtil. The red dots, badges and user-row icons start GONE. Only
 * the login button, the message and shop tabs and the empty message get text here.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;
import com.qihoo.gamecenter.sdk.suspend.res.ResourceIds;

/**
 * The personal center's list header: the user row (avatar, name, badges, switch account), the
 * login prompt for a signed-out user, the message/member/shop tabs and the six-entry grid (wallet,
 * bbs, gift, friend, shop, service) with their red dots.
 */
public class PersonalHeadLayout extends LinearLayout {

    /** Red dot art. */
    private static final int DOT = 0x40001302;

    /**
     * The activity given to the constructor; every helper uses it to build views, scale sizes and
     * load art.
     */
    private final Context context;

    public PersonalHeadLayout(Activity activity, boolean landscape) {
        super(activity);
        context = activity;
        setOrientation(VERTICAL);
        LinearLayout container = new LinearLayout(context);
        container.setId(ResourceIds.HEAD_CONTAINER);
        container.setOrientation(VERTICAL);
        // Landscape gets tighter padding: 8 dp on each side, against 12 dp in portrait.
        int padding = dp(landscape ? 8 : 12);
        container.setPadding(padding, padding, padding, padding);
        container.addView(createUserRow());
        container.addView(createLoginPrompt());
        container.addView(createTabs());
        TextView giftText = text(15, 0xff333333);
        giftText.setId(ResourceIds.GIFT_TEXT);
        giftText.setPadding(0, dp(8), 0, dp(4));
        container.addView(giftText);
        // First grid row, left to right: PAYSALE_ENTRY with PAYSALE_DOT, GRID_ITEM_1 with no dot,
        // and GRID_ITEM_2 with GIFT_DOT.
        container.addView(createGridRow(cell(ResourceIds.PAYSALE_ENTRY, ResourceIds.GRID_ICON_0,
                ResourceIds.GRID_TEXT_0, ResourceIds.PAYSALE_DOT), cell(ResourceIds.GRID_ITEM_1,
                ResourceIds.GRID_ICON_1, ResourceIds.GRID_TEXT_1, 0), cell(ResourceIds.GRID_ITEM_2,
                ResourceIds.GRID_ICON_2, ResourceIds.GRID_TEXT_2, ResourceIds.GIFT_DOT)));
        // Second row: GRID_ITEM_3, SHOP_ENTRY, then SERVICE_ICON with SERVICE_DOT. SERVICE_ICON
        // here is the id of the whole cell FrameLayout, not of its image.
        container.addView(createGridRow(cell(ResourceIds.GRID_ITEM_3, ResourceIds.GRID_ICON_3,
                ResourceIds.GRID_TEXT_3, 0), cell(ResourceIds.SHOP_ENTRY, ResourceIds.GRID_ICON_4,
                ResourceIds.GRID_TEXT_4, 0), cell(ResourceIds.SERVICE_ICON, ResourceIds.GRID_ICON_5,
                ResourceIds.GRID_TEXT_5, ResourceIds.SERVICE_DOT)));
        addView(container);

        // The empty-state text sits below the padded container, outside its padding, and starts
        // GONE; code that shows it finds it by EMPTY_VIEW.
        TextView empty = text(13, 0xff999999);
        empty.setId(ResourceIds.EMPTY_VIEW);
        empty.setGravity(Gravity.CENTER);
        empty.setPadding(0, dp(20), 0, dp(20));
        empty.setText(StringResources.getString(StringKey.float_personal_empty));
        empty.setVisibility(GONE);
        addView(empty);
    }

    /**
     * A horizontal row with a 50 dp avatar and a 16 dp VIP badge pinned to its bottom-right
     * corner. Next come the name and subtitle texts, which take all spare width (weight 1 on a 0
     * width). Three 24 dp icons, all GONE at first, end the row.
     */
    private View createUserRow() {
        LinearLayout row = new LinearLayout(context);
        row.setId(ResourceIds.LOGIN_ENTRY);
        row.setGravity(Gravity.CENTER_VERTICAL);

        FrameLayout member = new FrameLayout(context);
        member.setId(ResourceIds.MEMBER_FRAME);
        ImageView avatar = new ImageView(context);
        avatar.setId(ResourceIds.AVATAR);
        avatar.setScaleType(ImageView.ScaleType.FIT_XY);
        member.addView(avatar, new FrameLayout.LayoutParams(dp(50), dp(50)));
        ImageView badge = image(ResourceIds.VIP_BADGE, GONE);
        member.addView(badge, new FrameLayout.LayoutParams(dp(16), dp(16), Gravity.BOTTOM | Gravity.RIGHT));
        row.addView(member);

        LinearLayout names = new LinearLayout(context);
        names.setOrientation(VERTICAL);
        names.setPadding(dp(10), 0, 0, 0);
        TextView name = text(16, 0xff333333);
        name.setId(ResourceIds.NAME_TEXT);
        names.addView(name);
        TextView sub = text(12, 0xff999999);
        sub.setId(ResourceIds.SUB_TEXT);
        names.addView(sub);
        row.addView(names, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        row.addView(image(ResourceIds.MEMBER_ICON, GONE), new LinearLayout.LayoutParams(dp(24), dp(24)));
        row.addView(image(ResourceIds.PAID_MEMBER_ICON, GONE), new LinearLayout.LayoutParams(dp(24), dp(24)));
        row.addView(image(ResourceIds.SWITCH_ACCOUNT_ICON, GONE), new LinearLayout.LayoutParams(dp(24), dp(24)));
        return row;
    }

    /**
     * A centered green sign-in label inside a prompt that starts GONE. The button is a plain
     * TextView, so any click handling must be attached to LOGIN_BUTTON or LOGIN_PROMPT from
     * outside.
     */
    private View createLoginPrompt() {
        LinearLayout prompt = new LinearLayout(context);
        prompt.setId(ResourceIds.LOGIN_PROMPT);
        prompt.setGravity(Gravity.CENTER);
        prompt.setPadding(0, dp(8), 0, dp(8));
        prompt.setVisibility(GONE);
        TextView button = text(15, 0xffffffff);
        button.setId(ResourceIds.LOGIN_BUTTON);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(0xff2b8a3e);
        button.setPadding(dp(24), dp(6), dp(24), dp(6));
        button.setText(StringResources.getString(StringKey.float_personal_login));
        prompt.addView(button);
        return prompt;
    }

    /**
     * Three equal-width tabs, each weight 1 on a 0 width, in a strip that starts GONE. The first
     * is the message label with a red dot at its top-right corner, then a member-center label
     * whose text is left to callers, then the shop label.
     */
    private View createTabs() {
        LinearLayout tabs = new LinearLayout(context);
        tabs.setId(ResourceIds.MSG_PANEL);
        tabs.setPadding(0, dp(8), 0, 0);
        tabs.setVisibility(GONE);

        FrameLayout msg = new FrameLayout(context);
        msg.setId(ResourceIds.FLOAT_MSG_ENTRY);
        TextView msgText = text(14, 0xff333333);
        msgText.setGravity(Gravity.CENTER);
        msgText.setText(StringResources.getString(StringKey.float_personal_msg));
        msg.addView(msgText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        msg.addView(image(ResourceIds.SYSTEM_MSG_DOT, GONE, DOT), new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.RIGHT));
        tabs.addView(msg, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        FrameLayout service = new FrameLayout(context);
        service.setId(ResourceIds.SERVICE_ENTRY);
        TextView memberCenter = text(14, 0xff333333);
        memberCenter.setId(ResourceIds.MEMBER_CENTER_TEXT);
        memberCenter.setGravity(Gravity.CENTER);
        service.addView(memberCenter, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tabs.addView(service, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView shop = text(14, 0xff333333);
        shop.setId(ResourceIds.FLOAT_SHOP_ENTRY);
        shop.setGravity(Gravity.CENTER);
        shop.setText(StringResources.getString(StringKey.float_personal_shop));
        tabs.addView(shop, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return tabs;
    }

    /**
     * Gives every cell the same weight on a 0 width, so three cells split the row width in thirds.
     */
    private View createGridRow(View... cells) {
        LinearLayout row = new LinearLayout(context);
        for (View cell : cells) {
            row.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    /** One grid entry: icon over title, and a red dot when dotId is not 0. */
    private View cell(int id, int iconId, int textId, int dotId) {
        // The FrameLayout lets the 8 dp dot overlap the column's top-right corner. Only the dot
        // starts hidden; the 36 dp icon is visible from the start but gets no picture here.
        FrameLayout cell = new FrameLayout(context);
        cell.setId(id);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setPadding(0, dp(6), 0, dp(6));
        column.addView(image(iconId, VISIBLE), new LinearLayout.LayoutParams(dp(36), dp(36)));
        TextView title = text(12, 0xff333333);
        title.setId(textId);
        column.addView(title);
        cell.addView(column, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (dotId != 0) {
            cell.addView(image(dotId, GONE, DOT), new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.RIGHT));
        }
        return cell;
    }

    /**
     * A bare image with its id and visibility; no picture is set.
     */
    private ImageView image(int id, int visibility) {
        ImageView view = new ImageView(context);
        view.setId(id);
        view.setVisibility(visibility);
        return view;
    }

    /**
     * Same, plus art loaded through PayResourceManager by its numeric id; the red dots are built
     * this way.
     */
    private ImageView image(int id, int visibility, int art) {
        ImageView view = image(id, visibility);
        view.setImageDrawable(PayResourceManager.getInstance(context).getDrawable(art));
        return view;
    }

    /**
     * The size goes through DimenUtil.scaleTextSize before it is applied as dip, so a value such
     * as 16 is the base size before that scaling.
     */
    private TextView text(float size, int color) {
        TextView view = new TextView(context);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(context, size));
        return view;
    }

    /**
     * Converts density-independent units to pixels through DimenUtil; every padding and view size
     * in this class passes through it.
     */
    private int dp(float value) {
        return DimenUtil.dip2px(context, value);
    }
}
