/*
 * Feeds a ListView of system messages, building each row in code and letting one row at a time
 * expand to show its content and an optional action link. A row counts as read if its id is in the
 * adapter's readIds set or if the message manager's isRead check says so, and getView copies that
 * into the message's read flag. readIds is filled by row taps, setSelectedId and markAllAsRead.
 * Tapping a row toggles selectedId, records a first read, redraws the list and then calls
 * onMessageRead. Tapping the action link calls onDetail or onShare. addMessages and clearMessages
 * do not redraw, so callers must call notifyDataSetChanged themselves.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.support.drawable.StateDrawableBinder;
import com.qihoo.gamecenter.sdk.support.systemmessage.MessageManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SystemMessageAdapter extends BaseAdapter {
	/**
	 * Raw list whose items getView casts to SystemMessage; an index in it is both the adapter
	 * position and the item id.
	 */
	private List messages;
	/**
	 * Ids marked read while this adapter lives; nothing here ever removes from it, and getReadIds
	 * hands out this same set object.
	 */
	private HashSet readIds;
	/**
	 * Id of the one expanded row, or null when no row is expanded; each row's id is compared
	 * against it with equals.
	 */
	private String selectedId;
	private Context context;
	private MessageActionListener listener;
	
	/**
	 * Callbacks for the row actions; every call site checks for a null listener first.
	 */
	public interface MessageActionListener {
		void onDetail(String url);
		void onShare(String shareId, String slot);
		void onMessageRead(String id);
	}
	
	public SystemMessageAdapter(Context context, MessageActionListener listener) {
		this.messages = new ArrayList();
		this.readIds = new HashSet();
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Appends without notifying the list, so the caller must call notifyDataSetChanged for the new
	 * rows to show.
	 */
	public void addMessages(List msgs) {
		this.messages.addAll(msgs);
	}
	
	/**
	 * Empties the rows but leaves readIds and selectedId as they are, so ids read earlier stay
	 * read if the same messages are added again.
	 */
	public void clearMessages() {
		this.messages.clear();
	}
	
	/**
	 * Expands the row with this id and counts it as read at once; it does not redraw, so call it
	 * before the list is shown or notify afterwards.
	 */
	public void setSelectedId(String id) {
		this.selectedId = id;
		readIds.add(selectedId);
	}
	
	public String getSelectedId() {
		return this.selectedId;
	}
	
	/**
	 * Adds the id of each message whose read flag is still false to readIds and redraws; the flags
	 * themselves are set later, by getView, as each row is bound.
	 */
	public void markAllAsRead() {
		Iterator itr = messages.iterator();
		while(itr.hasNext()) {
			SystemMessage msg = (SystemMessage)itr.next();
			if(!msg.read) {
				readIds.add(msg.id);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the set the adapter itself uses, so changes made through it show up in later getView
	 * calls.
	 */
	public HashSet getReadIds() {
		return readIds;
	}
	
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are added or cleared.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Each row is built once by createItemView and then recycled; the holder kept in the tag
		// saves repeated findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createItemView(context);
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		final String id = ((SystemMessage)messages.get(position)).id;
		// Read state only moves one way: the flag is switched on here, from readIds first and
		// otherwise from the message manager, and never set back to false.
		if(readIds.contains(id)) {
			((SystemMessage)messages.get(position)).read = true;
		} else {
			if(MessageManager.getInstance(context).isRead(id)) {
				((SystemMessage)messages.get(position)).read = true;
			}
		}
		boolean read = ((SystemMessage)messages.get(position)).read;
		// Each branch sets every color and visibility it touches, because a recycled row may still
		// carry the other state.
		if(id.equals(selectedId)) {
			holder.titleView.setTextColor(0xFFEA6400);
			holder.timeView.setTextColor(0xFFFF6C00);
			holder.contentView.setVisibility(View.VISIBLE);
			
			// The link shows the detail label when detailUrl is set, else the share label when a
			// share_id param exists, else it is hidden; the click handler below tests the same two
			// fields in the same order.
			if(!TextUtils.isEmpty(((SystemMessage)messages.get(position)).detailUrl)) {
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setText(Html.fromHtml("<u>查看详情</u>"));
			} else if(!TextUtils.isEmpty(((SystemMessage)messages.get(position)).getParam("share_id"))) {
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setText(Html.fromHtml("<u>立即分享</u>"));
			} else {
				holder.actionView.setVisibility(View.GONE);
			}
			
			holder.contentView.setText(((SystemMessage)messages.get(position)).content);
			holder.rootLayout.setBackgroundColor(0x19FF6C00);
		} else {
			holder.timeView.setTextColor(0xFFCCCCCC);
			if(read) {
				holder.titleView.setTextColor(0xFF999999);
			} else {
				holder.titleView.setTextColor(0xFF333333);
			}
			holder.contentView.setVisibility(View.GONE);
			holder.actionView.setVisibility(View.GONE);
			holder.rootLayout.setBackgroundColor(0x00000000);
		}
		holder.titleView.setText(((SystemMessage)messages.get(position)).title);
		holder.timeView.setText(((SystemMessage)messages.get(position)).time);
		
		//处理查看详情或分享事件
		holder.actionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Looks the message up again at click time by the captured position, so it reads
				// the list as it is then, not as it was when the row was bound.
				SystemMessage msg = (SystemMessage)messages.get(position);
				//查看详情
				if(!TextUtils.isEmpty(msg.detailUrl)) {
					if(listener != null) {
						listener.onDetail(msg.detailUrl);
					}
					QHStatDo.event(context, "360sdk_system_message_detail_button_click", null);
				} else if(!TextUtils.isEmpty(msg.getParam("share_id"))) {
					if(listener != null) {
						String shareId = msg.getParam("share_id");
						String slot = msg.getParam("slot");
						listener.onShare(shareId, slot);
					}
					QHStatDo.event(context, "360sdk_system_message_share_button_click", null);
				}
			}
		});
		
		// A tap collapses the row if it is the expanded one, otherwise expands it in place of the
		// previous row; onMessageRead fires only when the message is neither in readIds nor
		// flagged read, so at most once per id.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean read = false;
				SystemMessage msg = (SystemMessage)messages.get(position);
				// For example, with selectedId "a", tapping row "a" sets it to null, while tapping
				// row "b" sets it to "b" and the redraw collapses "a".
				if(!TextUtils.isEmpty(selectedId) && selectedId.equals(id)) {
					selectedId = null;
				} else {
					selectedId = id;
					if (!readIds.contains(id)
							&& !msg.read) {
						read = true;
						readIds.add(id);
					}
					if(!TextUtils.isEmpty(msg.detailUrl)) {
						QHStatDo.event(context, "360sdk_system_message_detail_button_show", null);
					} else if(!TextUtils.isEmpty(msg.getParam("share_id"))) {
						QHStatDo.event(context, "360sdk_system_message_share_button_show", null);
					}
				}
				// The redraw is requested before the listener call, so the new selection is
				// already in place when onMessageRead runs.
				notifyDataSetChanged();
				if(read && listener != null) {
					listener.onMessageRead(id);
				}
			}
		});
		return convertView;

	}
	
	/**
	 * Builds a vertical row: a horizontal title bar with a weighted title and a right-aligned
	 * time, then the content text, the action link and a divider; dp sizes go through DimenUtil to
	 * become pixels.
	 */
	private View createItemView(Context context) {
		LinearLayout rootLayout = new LinearLayout(context);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		rootLayout.setLayoutParams(params);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		// Each child gets a fixed id so ViewHolder.bindViews can find it; the ids must stay
		// distinct within a row.
		rootLayout.setId(ID_ROOT_LAYOUT);
		rootLayout.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		int padding = DimenUtil.dip2px(context, 15);
		rootLayout.setPadding(padding, padding, padding, 0);
		
		LinearLayout titleLayout = new LinearLayout(context);
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.bottomMargin = DimenUtil.dip2px(context, 10.5f);
		titleLayout.setLayoutParams(titleLayoutParams);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView titleView = new TextView(context);
		titleView.setId(ID_TITLE);
		// Zero width with weight 1 lets the title take whatever space the time leaves, ellipsizing
		// at its end when the text is too long.
		LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(DimenUtil.dip2px(context, 0), LinearLayout.LayoutParams.WRAP_CONTENT);
		titleViewParams.weight = 1;
		titleViewParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		titleView.setLayoutParams(titleViewParams);
		titleView.setIncludeFontPadding(false);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TruncateAt.END);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(this.context, 16));
		titleView.setTextColor(0xFF333333);
		titleLayout.addView(titleView);
		
		TextView timeView = new TextView(context);
		timeView.setId(ID_TIME);
		LinearLayout.LayoutParams timeViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		timeViewParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		timeViewParams.rightMargin = DimenUtil.dip2px(context, 10);
		timeView.setLayoutParams(timeViewParams);
		timeView.setIncludeFontPadding(false);
		timeView.setSingleLine(true);
		timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(this.context, 12));
		timeView.setTextColor(0xFFCCCCCC);
		titleLayout.addView(timeView);
		
		rootLayout.addView(titleLayout);
		
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		TextView contentView = new TextView(context);
		contentView.setId(ID_CONTENT);
		contentView.setLayoutParams(contentParams);
		contentView.setIncludeFontPadding(false);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(this.context, 14));
		contentView.setTextColor(0xFFFF6C00);
		
		
		rootLayout.addView(contentView);
		
		TextView actionView = new TextView(context);
		actionView.setId(ID_ACTION);
		// Gives the link a tinted background in its pressed state through the state binder and a
		// transparent one in the other two states.
		StateDrawableBinder.getInstance(context).bind(actionView, new ColorDrawable(0x00000000), new ColorDrawable(0x19999999), new ColorDrawable(0x00000000));
		LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		actionParams.gravity = Gravity.RIGHT;
		actionParams.rightMargin = DimenUtil.dip2px(context, 14);
		actionView.setLayoutParams(actionParams);
		int hpadding = DimenUtil.dip2px(context, 10);
		int Vpadding = DimenUtil.dip2px(context, 3);
		contentView.setIncludeFontPadding(false);
		actionView.setPadding(hpadding, Vpadding, hpadding, Vpadding);
		actionView.setTextColor(0xFFFF6C00);
		actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(context, 12));
		// Initial label only; getView relabels or hides the link every time the row is bound.
		actionView.setText(Html.fromHtml("<u>查看详情</u>"));
		
		rootLayout.addView(actionView);
		
		ImageView divider = new ImageView(context);
		// The divider height is one raw pixel, not scaled by density.
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		dividerParams.topMargin = DimenUtil.dip2px(context, 4.5f);
		divider.setLayoutParams(dividerParams);
		divider.setScaleType(ImageView.ScaleType.FIT_XY);
		divider.setImageDrawable(new ColorDrawable(0xFFE6E6E6));
		rootLayout.addView(divider);
		return rootLayout;
	}
	
	/**
	 * Holds the five views of one row; filled once when the row is created and reused with it.
	 */
	private class ViewHolder {
		public TextView titleView;
		public TextView timeView;
		public TextView contentView;
		public TextView actionView;
		public LinearLayout rootLayout;
		public void bindViews(View root) {
			titleView = (TextView)root.findViewById(ID_TITLE);
			contentView = (TextView)root.findViewById(ID_CONTENT);
			timeView = (TextView)root.findViewById(ID_TIME);
			rootLayout = (LinearLayout)root.findViewById(ID_ROOT_LAYOUT);
			actionView = (TextView)root.findViewById(ID_ACTION);
		}
	}
	
	/**
	 * View ids shared by createItemView and ViewHolder; both refer to the constants, so a value
	 * can change in one place.
	 */
	private static final int ID_ROOT_LAYOUT = 1000004;
	private static final int ID_TITLE = 1000001;
	private static final int ID_CONTENT = 1000002;
	private static final int ID_TIME = 1000003;
	private static final int ID_ACTION = 1000005;
}
