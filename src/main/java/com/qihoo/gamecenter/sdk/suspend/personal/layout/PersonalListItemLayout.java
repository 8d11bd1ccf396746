/*
 * Builds, entirely in code, a fixed-height list row: a 50dp icon on the left, then a frame holding
 * a two-line text column and a right-aligned "查看" button, with a thin divider along the bottom.
 * The constructor calls createRow, which calls createContent, which calls createInfoColumn (title
 * row plus summary) and createDetailButton. Every builder reads the shared context field, and
 * createContent adds views into rowLayout, so createRow must run first. Child views get ids from
 * ResourceIds, which makes them reachable with findViewById; no data is bound here beyond the
 * button label.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.suspend.res.GridIconLoader;
import com.qihoo.gamecenter.sdk.suspend.res.ResourceIds;

public class PersonalListItemLayout extends FrameLayout {

	/**
	 * Set only when the constructor receives a non-null context. Every builder reads it, so with a
	 * null context the builders never run and the frame stays empty.
	 */
	Context context;
	// 标题部分是否宽一些
	boolean wideTitle = false;
	
	/**
	 * Horizontal row that createRow creates and createContent fills; it is null until createRow
	 * runs.
	 */
	LinearLayout rowLayout;
	
	public PersonalListItemLayout(Context context) {
		this(context, false);
	}
	
	public PersonalListItemLayout(Context context, boolean wideTitle) {
		this(context, null, wideTitle);
	}
	
	public PersonalListItemLayout(Context context, AttributeSet attrs, boolean wideTitle) {
		super(context, attrs);
		// A null context skips all setup, leaving a bare frame with no children and no layout
		// params.
		if (context != null) {
			this.wideTitle = wideTitle;
			this.context = context;
			// A ListView expects AbsListView.LayoutParams on its item views. The 70dp height
			// equals the icon's 50dp plus its 10dp top and bottom margins.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					LayoutParams.FILL_PARENT, DimenUtil.dip2px(this.context, 70));
			setLayoutParams(params);
			
			// The row is added before the divider, so the divider is drawn over the row's bottom
			// edge within this FrameLayout.
			createRow();
			addDivider();
		}
	}
	
	/**
	 * 分割线
	 */
	public void addDivider() {
		View divider = new View(context);
		// The height is 2 raw pixels, not dp, so the line is two pixels thick on every density.
		// The 15dp side margins line up with the row's 15dp padding.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 2);
		params.gravity = Gravity.BOTTOM;
		params.leftMargin = DimenUtil.dip2px(context, 15);
		params.rightMargin = DimenUtil.dip2px(context, 15);
		divider.setLayoutParams(params);
		divider.setBackgroundColor(0xfff0f0f0);
		addView(divider);
	}
	
	public void createRow() {
		rowLayout = new LinearLayout(context);
		// Unqualified LayoutParams resolves here to the inherited FrameLayout.LayoutParams, which
		// matches the parent the row is added to.
		rowLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rowLayout.setPadding(DimenUtil.dip2px(context, 15), 0, DimenUtil.dip2px(context, 15), 0);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setBackgroundColor(Color.parseColor("#00000000"));
		addView(rowLayout);

		createContent();
	}
	
	public void createContent() {
		
		ImageView icon = new ImageView(context);
		icon.setId(ResourceIds.ITEM_ICON);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				DimenUtil.dip2px(context, 50), DimenUtil.dip2px(context, 50));
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		iconParams.setMargins(0, DimenUtil.dip2px(context, 10), DimenUtil.dip2px(context, 10), DimenUtil.dip2px(context, 10));
		icon.setLayoutParams(iconParams);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		// The drawable comes from GridIconLoader by numeric id. Inserting at index 0 keeps the
		// icon leftmost in the row.
		icon.setImageDrawable(GridIconLoader.getInstance(context).getDrawable(67108947));
		rowLayout.addView(icon, 0);
		
		FrameLayout content_fl = new FrameLayout(context);
		content_fl.setId(ResourceIds.ITEM_CONTENT);
		// MATCH_PARENT width makes the content frame take the width left after the icon and its
		// 10dp right margin.
		LinearLayout.LayoutParams fl_params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		content_fl.setLayoutParams(fl_params);
		content_fl.addView(createInfoColumn());
		content_fl.addView(createDetailButton());
		rowLayout.addView(content_fl);
	}
	
	public View createInfoColumn() {
		LinearLayout ll = new LinearLayout(context);
		FrameLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER_VERTICAL);
		// The 75dp right margin keeps the title and summary clear of the 60dp button at the right
		// edge, leaving a 15dp gap between them.
		params.rightMargin = DimenUtil.dip2px(context, 75);
		ll.setLayoutParams(params);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		ll.addView(createTitleRow());
		ll.addView(createSummaryView());
		
		return ll;
	}
	
	public View createDetailButton() {
		Button btn = new Button(context);
		btn.setId(ResourceIds.ITEM_BUTTON);
        // The button is 60x30dp, pinned right and centred vertically. It overlaps the info
        // column's margin area inside the same FrameLayout instead of sharing a LinearLayout with
        // it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        		DimenUtil.dip2px(context, 60), DimenUtil.dip2px(context, 30), Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        btn.setLayoutParams(params);
        btn.setGravity(Gravity.CENTER);
        btn.setPadding(0, 0, 0, 0);
        btn.setTextColor(Color.parseColor("#FFFFFFFF"));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(context, 15));
        btn.setText("查看");
		// The background switches by view state through GridIconLoader; the first and third state
		// arguments get the same drawable.
		GridIconLoader.getInstance(context).setStateBackground(btn, 201326679,
				201326680, 201326679);
        return btn;
	}
	
	public View createTitleRow() {
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(params);
		
		TextView title = new TextView(context);
		title.setId(ResourceIds.ITEM_TITLE);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.rightMargin = DimenUtil.dip2px(context, 5);
		title.setLayoutParams(titleParams);
		title.setTextColor(0xff333333);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(context, 15));
		title.setMaxLines(1);
		// The title is held to one line and capped at 220dp when wideTitle is set, or 110dp
		// otherwise; overflow ends in an ellipsis.
		title.setMaxWidth(wideTitle?DimenUtil.dip2px(context, 220):DimenUtil.dip2px(context, 110));
		title.setEllipsize(TextUtils.TruncateAt.END);
		
		ImageView gift_icon = new ImageView(context);
		gift_icon.setId(ResourceIds.ITEM_TAG_ICON);
		LinearLayout.LayoutParams icon_params = new LinearLayout.LayoutParams(
				DimenUtil.dip2px(context, 23), DimenUtil.dip2px(context, 11));
		icon_params.gravity = Gravity.CENTER_VERTICAL;
		gift_icon.setLayoutParams(icon_params);
		gift_icon.setScaleType(ImageView.ScaleType.FIT_XY);
		gift_icon.setImageDrawable(GridIconLoader.getInstance(context).getDrawable(67108954));
		// The tag icon starts as GONE, which takes no space, so the title row shows only the title
		// until something makes the icon visible.
		gift_icon.setVisibility(View.GONE);
		
		ll.addView(title);
		ll.addView(gift_icon);
		
		return ll;
	}
	
	public View createSummaryView() {
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(params);
		
		TextView summary = new TextView(context);
		summary.setId(ResourceIds.ITEM_SUMMARY);
		FrameLayout.LayoutParams summaryParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		summary.setLayoutParams(summaryParams);
		summary.setTextColor(0xff666666);
		summary.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(context, 12));
		summary.setMaxLines(1);
		summary.setEllipsize(TextUtils.TruncateAt.END);
		ll.addView(summary);
		
		return ll;
	}
}
