/*
 * Builds in code a full-screen dimmed panel that lists the user's system messages. The panel has a
 * title bar with an unread counter, a paged list, an empty or tip state and a mark-all-read
 * button. init creates the adapter first, then the view tree, then the click bindings.
 * loadFirstPage and loadNextPage run MessageListTask with the saved cursor and feed the results
 * into the adapter and the counters. Further pages load when scrolling stops near the end, when
 * the footer asks, or right after a page arrives if the list is still short. close saves the
 * adapter's read ids and reports the counters as a stats event.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.support.bbs.WebLauncher;
import com.qihoo.gamecenter.sdk.support.drawable.StateDrawableBinder;
import com.qihoo.gamecenter.sdk.support.systemmessage.MessageManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.MessageListTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.TaskCallbacks;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemMessageWindow extends FrameLayout {
	
	private ImageView closeButton;
	private TextView retryView;
	private ListView listView;
	private SystemMessageListFooterView footerView;
	private View emptyLayout;
	private TextView messageTipView;
	private TextView unreadCountView;
	private TextView readAllButton;
	private ProgressView progressView;
	private Context context;
	private CloseListener closeListener;
	/**
	 * Unread count shown in the title; read callbacks and mark-all-read lower it, and it never
	 * goes below zero.
	 */
	private int unreadCount = 0;
	/**
	 * Set from the first page's unread count and increased by each later page; reported on close.
	 */
	private int unreadTotal = 0;
	/**
	 * Messages reported read one by one by the adapter while the panel was open; also reported on
	 * close.
	 */
	private int newReadCount = 0;
	private SystemMessageAdapter adapter;
	/**
	 * Paging cursor from the latest MessageListTask result, sent back to fetch the following page.
	 */
	private String cursor;
	private boolean hasMore = false;
	/**
	 * True while a next-page request is in flight, so the scroll listener, the footer and
	 * checkLoadMore cannot start a second one.
	 */
	private boolean loadingNextPage = false;
	/**
	 * Selects the taller design ratio in createContentLayout.
	 */
	private boolean compactLayout = false; 
	/**
	 * Panel size in pixels, computed by createContentLayout and read by createCloseButton to place
	 * the button on the panel's corner.
	 */
	private int contentWidth, contentHeight;
	
	public interface CloseListener {
		void onClose();
	}
	
	/**
	 * Builds nothing yet; init must run before setExpandMsg or loadFirstPage, since both use the
	 * adapter and the views that init creates.
	 */
	public SystemMessageWindow(Context context, CloseListener lsn, boolean compactLayout) {
		super(context);
		this.context = context;
		this.closeListener = lsn;
		this.compactLayout = compactLayout;
	}
	
	public void init() {
		// The adapter must exist before initViews, because createListArea attaches it to the list
		// view.
		adapter = new SystemMessageAdapter(getContext(), new SystemMessageAdapter.MessageActionListener() {
			public void onMessageRead(String aid) {
				// Each read reported by the adapter lowers the visible counter and counts toward
				// the close statistics.
				decreaseUnread();
				newReadCount++;
			}
			public void onDetail(String url) {
				// 打开详情
				openMessage(url);
			}
			public void onShare(String title, String content) {
				// 执行分享
				shareMessage(title, content);
			}
		});
		
		initViews();
		
		bindClickListeners();
		
		// Marks the list as on screen in MessageManager; close clears the flag again.
		MessageManager.getInstance(getContext()).setListVisible(true);
	}
	
	/**
	 * The selected id also lets loadFirstPage discount that message from the unread count.
	 */
	public void setExpandMsg(String aid) {
		this.adapter.setSelectedId(aid);
	}
	
	public void loadFirstPage() {
		// With no network only a toast appears, and the panel keeps its current state.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			ToastUtil.show(context, "\u65e0\u6cd5\u8fde\u63a5\u5230\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u624b\u673a\u7f51\u7edc\u8bbe\u7f6e\uff01");
			return;
		}

		showLoading();
		
		new MessageListTask(context, new TaskCallbacks.Callback() {
			public void onResult(int code, String message, Object rObj) {
				// A null result skips every counter update and falls through to the empty state.
				MessageListTask.MessageListResult result = (MessageListTask.MessageListResult)rObj;
				List messages = null;
				if (result != null) {
					if (result.isLoginRequired()) {
						// showTip replaces the loading state, and the counters stay as they were.
						showTip("\u9700\u8981\u91cd\u65b0\u767b\u9646~");
						return;
					} else {
						messages = result.getMessages();
						cursor = result.getCursor();
						
						int count = result.getUnreadCount();
						unreadTotal = count;
						// The selected message is treated as opened, so it is discounted if the
						// server still lists it as unread: a count of 3 with the selected id among
						// the unread ids shows 2.
						String selMsg = adapter.getSelectedId();
						if (!TextUtils.isEmpty(selMsg)) {
							if (result.getUnreadIds().contains(selMsg)) {
								// 当前打开的消息在未读消息列表里面，需要减去一个未读
								count --;
							}
						}
						// The first page resets the counter rather than adding to it, and its
						// total is this page's size.
						updateUnreadCount(messages.size(), count);
						hasMore = result.hasMore();
					}
				}
				
				if (messages != null && messages.size() > 0) {
					showList();
					
					showMessages(messages);
					
					// On the last page the footer is removed. Otherwise checkLoadMore is posted so
					// that it runs after the list has laid out the new rows and can see how far
					// down they reach.
					if (!hasMore) {
						// 已全部加载，移除底部加载视图
						listView.removeFooterView(footerView);
					} else {
						Handler handler = getHandler();
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									checkLoadMore();
								}
							});
						}
					}
				} else {
					// An empty page and a null result both end in the empty state, whose retry
					// line reloads the first page.
					showEmpty();
				}
			}
		}).execute(AccountHelper.getAccessToken(), null, "0");
	}
	
	/**
	 * Saves the adapter's read ids through MessageManager, clears the list-visible flag and sends
	 * unreadTotal and newReadCount as a stats event. It neither removes this view nor calls the
	 * close listener.
	 */
	public void close() {
		if (adapter != null) {
			MessageManager.getInstance(context).saveReadIds(adapter.getReadIds());
		}
		MessageManager.getInstance(context).setListVisible(false);
		
		Map<String, String> tagMap = new HashMap<String, String>();
		tagMap.put("system_message_unread_message_count", "" + unreadTotal);
		tagMap.put("system_message_new_read_message_count", "" + newReadCount);
		QHStatDo.event(getContext(), "360sdk_system_message_ui_close", tagMap);
	}
	
	private void loadNextPage() {
		// Called from the scroll listener, the footer and checkLoadMore, so this guard keeps
		// paging to one request at a time and stops it after the last page.
		if (!hasMore || loadingNextPage) {
			// 没有更多数据了，或下一页正在加载
			return;
		}
		
		// When offline, the footer switches to its retry state instead of sending a request.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			footerView.showRetry();
			return;
		}
		
		footerView.showLoading();
		loadingNextPage = true;
		new MessageListTask(context, new TaskCallbacks.Callback() {
			public void onResult(int code, String message, Object rObj) {
				// Cleared first, so every outcome, including the login-required return, allows a
				// later request.
				loadingNextPage = false;
				MessageListTask.MessageListResult result = (MessageListTask.MessageListResult)rObj;
				List messages = null;
				if (result != null) {
					if (result.isLoginRequired()) {
						showTip("\u9700\u8981\u91cd\u65b0\u767b\u9646~");
						return;
					} else {
						messages = result.getMessages();
						cursor = result.getCursor();
						hasMore = result.hasMore();
						int count = result.getUnreadCount();
						// Unlike the first page, counts accumulate here: with 4 unread shown and a
						// page reporting 2, the title shows 6 and unreadTotal grows by 2.
						unreadTotal += count;
						if (messages.size() > 0) {
							// Computed before addMessages, so the page size is added to the
							// current row count: 10 rows plus a 10-row page shows a total of 20.
							updateUnreadCount(adapter.getCount() + messages.size(), 
									unreadCount + count);
						}
					}
				}
				
				// An empty or missing page leaves the list unchanged and offers a retry in the
				// footer; if hasMore is now false, the footer is removed just below.
				if (messages != null && messages.size() > 0) {
					adapter.addMessages(messages);
					adapter.notifyDataSetChanged();
				} else {
					// 底部显示加载失败重试
					footerView.showRetry();
				}
				
				if (!hasMore) {
					// 已全部加载，移除底部加载视图
					listView.removeFooterView(footerView);
				} else {
					Handler handler = getHandler();
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								checkLoadMore();
							}
						});
					}
				}
			}
		}).execute(AccountHelper.getAccessToken(), cursor, "0");
	}
	
	/**
	 * Replaces the adapter's contents instead of appending; only the first page uses this.
	 */
	private void showMessages(List lst) {
		adapter.clearMessages();
		adapter.addMessages(lst);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds two layers in this frame: a relative layout holding the centred panel and the close
	 * button, with the progress view on top of everything. The panel is built before the close
	 * button because the button's margins read the contentWidth and contentHeight that the panel
	 * computes. The view starts in the empty state.
	 */
	private void initViews() {
		Context context = getContext();
		

		// 设置半透明背景
		setBackgroundColor(0x40000000);

		
		RelativeLayout contentLayout = new RelativeLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(params);
		addView(contentLayout);
		contentLayout.setBackgroundColor(Color.TRANSPARENT);

		View contentView = createContentLayout(context);
		contentLayout.addView(contentView);
		
		View closeButton = createCloseButton(context);
		contentLayout.addView(closeButton);
		
		progressView = new ProgressView(context);
		FrameLayout.LayoutParams prParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		progressView.setLayoutParams(prParams);
		progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		progressView.setViewTips(StringResources.getString(StringResources.StringKey.loading_tip));
		addView(progressView);
		
		showEmpty();
	}
	
	/**
	 * Runs after initViews, since these three fields are assigned only while the tree is being
	 * built.
	 */
	private void bindClickListeners() {
		closeButton.setOnClickListener(this.clickListener);
		readAllButton.setOnClickListener(clickListener);
		retryView.setOnClickListener(clickListener);
	}

	private View createCloseButton(Context context) {
		closeButton = new ImageView(context);

		int cSize = DimenUtil.dip2px(context, 41);
		
		// At 3 pixels per dip, on a frame 1080 px wide with a 1020 px panel: cSize is 123, and the
		// right margin is (1080 - 1020) / 2 - 30 = 0. The top margin is the panel's top gap minus
		// 61, which puts the button's centre on the panel's top edge; both margins are clamped at
		// zero.
		int rightMargin = getWidth();
		int topMargin = (getHeight() - contentHeight) / 2;
		topMargin -= cSize / 2;

		if (topMargin < 0) topMargin = 0;

		rightMargin = (rightMargin - contentWidth) / 2;
		rightMargin -= (cSize / 4);
		if (rightMargin < 0) rightMargin = 0;
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cSize, cSize);
		// 0xFFFFFFFF is -1, the value of RelativeLayout.TRUE for these verb rules.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0xFFFFFFFF);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0xFFFFFFFF);
		params.topMargin = topMargin;
		params.rightMargin = rightMargin;
		
		closeButton.setLayoutParams(params);
		// 关闭按钮各状态的图片资源
		StateDrawableBinder.getInstance(context).bind(closeButton, 4194480, 4194481,
				4194481);
		
		 closeButton.setOnClickListener(this.clickListener );
		
		return closeButton;
	}
	
	 private View createContentLayout(Context context) {
		// Sized from the frame's current width and height, so the panel size depends on how big
		// the frame already is when init runs; the log lines record these values.
		int width = getWidth();
		int height = getHeight();
		SupportLog.info("SystemMessageWindow", "new width = ", width, " height = ", height);

		int hPadding = DimenUtil.dip2px(context, 10);
		contentWidth = width - hPadding - hPadding;
		
		int designWidth = 990;
		int designHeight = 640;
		if (this.compactLayout) {
			designWidth = 610;
			designHeight = 1000;
		}
		
		// At 3 pixels per dip on a 1080 x 1200 frame: contentWidth 1020 gives 1020 * 990 / 640 =
		// 1577. That exceeds maxHeight 1080, so the height is capped at 1080 and the width becomes
		// 1080 * 640 / 990 = 698.
		contentHeight = contentWidth * designWidth / designHeight;
		int maxHeight = height - DimenUtil.dip2px(context, 40);
		if (contentHeight > maxHeight) {
			contentHeight = maxHeight;
			contentWidth = (int)(contentHeight * ((float)designHeight /  designWidth));
		}
		SupportLog.info("SystemMessageWindow", "", contentWidth, "", contentHeight);

		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
		 // Centred vertically by hand through topMargin, and horizontally by the CENTER_HORIZONTAL
		 // rule.
		 params.topMargin = (height - contentHeight) / 2;
		 params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0xFFFFFFFF);
		
		RelativeLayout rl = new RelativeLayout(context);
		rl.setLayoutParams(params);
		
		LinearLayout linearLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(params2);
		rl.addView(linearLayout);

		
		View windowTitle = createTitleBar(context);
		linearLayout.addView(windowTitle);
		
		
		LinearLayout contentView = new LinearLayout(context);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(params3);
		contentView.setOrientation(LinearLayout.VERTICAL);
		StateDrawableBinder.getInstance(context).setBackground(contentView, 12583082);
		linearLayout.addView(contentView);
		
		View listArea = createListArea(context);
		contentView.addView(listArea);
		
		View btnReadAll = createReadAllButton(context);
		contentView.addView(btnReadAll);
		
		return rl;
	}

	private View createTitleBar(Context context) {
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				DimenUtil.dip2px(context, 45));
		StateDrawableBinder.getInstance(context).setBackground(layout, 12583083);
		layout.setLayoutParams(params);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// title
		TextView titleView = new TextView(context);
		LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		tParams.topMargin = DimenUtil.dip2px(context, 3);
		tParams.gravity = Gravity.CENTER_HORIZONTAL;
		titleView.setLayoutParams(tParams);
		titleView.setIncludeFontPadding(false);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(context, 19));
		titleView.setTextColor(0xFF333333);
		titleView.setText("");
		layout.addView(titleView);

		// 未读消息总数
		TextView tips = new TextView(context);
		LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		tipParams.topMargin = DimenUtil.dip2px(context, 3);
		tipParams.gravity = Gravity.CENTER_HORIZONTAL;
		tips.setLayoutParams(tipParams);
		tips.setIncludeFontPadding(false);
		tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(context, 10));
		tips.setTextColor(0xFFC85500);
		// This second line of the title bar is the counter that updateUnreadCount and
		// decreaseUnread write into.
		unreadCountView = tips;
		layout.addView(tips);
		
		return layout;
	}
	
	private View createListArea(Context context) {
		FrameLayout listContainer = new FrameLayout(context);
		// Zero height with weight 1 lets the list area take whatever vertical space the title bar
		// and the read-all button leave.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(context, 0));
        params.weight = 1;
		listContainer.setLayoutParams(params);
		
		// The empty view, the tip text and the list share this frame, and the show methods make at
		// most one of them visible.
		emptyLayout = createEmptyView(context);
		listContainer.addView(emptyLayout);
		
		createMessageTip(context);
		listContainer.addView(messageTipView);
		
		listView = new ListView(context);
		FrameLayout.LayoutParams rParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		rParams.topMargin = DimenUtil.dip2px(context, 10);
		listView.setLayoutParams(rParams);
		listView.setDividerHeight(0);
		listView.setFooterDividersEnabled(false);
		listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

		listView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		
		footerView = new SystemMessageListFooterView(context, FrameLayout.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(context, 45));
		footerView.setCallback(new SystemMessageListFooterView.LoadMoreListener() {
			public void onLoadMore() {
				loadNextPage();
			}
		});
		// The footer is added before setAdapter, which older platform versions require for a
		// footer to appear.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Remembers whether the latest scroll position was near the end, so loading starts
			// only once scrolling comes to rest there.
			private boolean nearBottom = false;
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (this.nearBottom) {
						// 载入新数据
						loadNextPage();
					}
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Near the end means fewer than five rows lie past the visible ones: with 20 rows,
				// first visible 10 and 6 visible, 20 < 21 holds.
				if (totalItemCount < firstVisibleItem + visibleItemCount + 5) {
					// 接近底部
					this.nearBottom = true;
				} else {
					// 没有到达底部
					this.nearBottom = false;
				}
			}
		});
		listContainer.addView(listView);
		
		return listContainer;
	}
	
	private View createEmptyView(Context context) {

		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		
		TextView emptyTextView = new TextView(context);
		emptyTextView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
		emptyTextView.setTextColor(0xFF666666);
		emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(context, 15));
		emptyTextView.setText("\u60a8\u76ee\u524d\u8fd8\u6ca1\u6709\u6d88\u606f");
		layout.addView(emptyTextView);

		// Sits below the empty text; tapping it reloads the first page through the shared click
		// listener.
		retryView = new TextView(context);
		LinearLayout.LayoutParams lPamps = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		lPamps.topMargin = DimenUtil.dip2px(context, 10);
		retryView.setLayoutParams(lPamps);
		retryView.setTextColor(0xFF999999);
		retryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(context, 12));
		retryView.setText(Html.fromHtml(""));
		layout.addView(retryView);

		return layout;
	}
	
	private void createMessageTip(Context context) {
		messageTipView = new TextView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		messageTipView.setLayoutParams(params);
		messageTipView.setTextColor(0xFF999999);
		messageTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(context, 15));
		messageTipView.setVisibility(View.GONE);
		
	}
	
	private View createReadAllButton(Context context) {
		readAllButton = new TextView(context);
		LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
				,FrameLayout.LayoutParams.WRAP_CONTENT);
		tParams.gravity = Gravity.RIGHT;
		tParams.topMargin = DimenUtil.dip2px(context, 10);
		tParams.bottomMargin = DimenUtil.dip2px(context, 14);
		tParams.rightMargin = DimenUtil.dip2px(context, 12);
		readAllButton.setLayoutParams(tParams);
		readAllButton.setIncludeFontPadding(false);
		int leftPadding = DimenUtil.dip2px(context, 10);
		int topPadding = DimenUtil.dip2px(context, 3);
		readAllButton.setPadding(leftPadding, topPadding, leftPadding, topPadding);
		readAllButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(context, 16));
		readAllButton.setTextColor(0xFFFF6C00);
		readAllButton.setText(Html.fromHtml(""));
		
		StateDrawableBinder.getInstance(context).bind(readAllButton, new ColorDrawable(0x00000000), new ColorDrawable(0x19FF6C00), new ColorDrawable(0x00000000));
		
		return readAllButton;
	}
	
	/**
	 * showLoading, showEmpty, showList and showTip each set all six views, so whichever ran last
	 * decides the whole state; only showList reveals the counter and the read-all button.
	 */
	private void showLoading() {
		emptyLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		progressView.show();
		readAllButton.setVisibility(View.GONE);
		unreadCountView.setVisibility(View.GONE);
		messageTipView.setVisibility(View.GONE);
	}
	
	private void showEmpty() {
		emptyLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		progressView.hide();
		readAllButton.setVisibility(View.GONE);
		unreadCountView.setVisibility(View.GONE);
		messageTipView.setVisibility(View.GONE);
	}
	
	private void showList() {
		emptyLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		progressView.hide();
		readAllButton.setVisibility(View.VISIBLE);
		unreadCountView.setVisibility(View.VISIBLE);
		messageTipView.setVisibility(View.GONE);
	}
	
	private void showTip(String message) {
		// Null or empty text is normalised before it is shown.
		if (TextUtils.isEmpty(message)) {
			message = "";
		}

		emptyLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		progressView.hide();
		readAllButton.setVisibility(View.GONE);
		unreadCountView.setVisibility(View.GONE);
		messageTipView.setVisibility(View.VISIBLE);
		messageTipView.setText(message);
	}
	
	private void updateUnreadCount(int total, int unread) {
		this.unreadCount = unread;
		// Clamped at zero, so a discounted or inconsistent count is never displayed as negative.
		if (unreadCount < 0) {
			unreadCount = 0;
		}
		String tips = String.format("", total, unreadCount);
		unreadCountView.setText(tips);
	}
	
	private void decreaseUnread() {
		// At zero nothing changes, so extra read callbacks cannot push the count negative; the
		// total shown is the adapter's current row count.
		if (unreadCount > 0) {
			unreadCount--;
			int total = adapter.getCount();
			
			String tips = String.format("", total, unreadCount);
			unreadCountView.setText(tips);
		}
	}
	
	private void onReadAllClick() {
		SupportLog.info("SystemMessageWindow", "set all readed clicked!");

		if (unreadCount <= 0) {
			// 没有未读消息
			ToastUtil.show(context, "\u6ca1\u6709\u672a\u8bfb\u6d88\u606f\u4e86");
			return;
		} else {
			// With unread messages the adapter marks every row read and the counter is set to
			// zero; otherwise only a toast appears.
			adapter.markAllAsRead();
			updateUnreadCount(adapter.getCount(), 0);
			QHStatDo.event(this.getContext(), "360sdk_system_message_set_all_read_click", null);
		}
	}
	
	private void checkLoadMore() {
		int lastPos = listView.getLastVisiblePosition();
		// getCount includes the footer row, so a last visible position of 7 with 12 items gives 7
		// + 1 + 5 = 13 >= 12, and the next page loads.
		int total = listView.getCount();
		SupportLog.info("SystemMessageWindow", "load data lastVPos = ", lastPos, " total = ", total);
		if (lastPos + 1 + 5 >= total) {
			loadNextPage();
		}
	}
	
	private void openMessage(String url) {
		// 打开详情
		Intent intent = new Intent();
		WebLauncher.open(context, intent, url, "");
	}
	
	private void shareMessage(String title, String content) {
		if (TextUtils.isEmpty(content)) {
			content = "";
		}
		// The content is placed between the sdklocalslot: prefix and the :-1 suffix; a null
		// content is first turned into an empty string, so the text "null" is never embedded.
		SupportUtils.shareWithIconAndPicture(getContext(), null, null, null, null, null, "sdklocalslot:" + content + ":-1", title, new IDispatcherCallback() {
			public void onFinished(String data) {
				SupportLog.info("SystemMessageWindow", "share res: ", data);
			}
		});
	}
	
	/**
	 * One listener serves all three buttons, which it tells apart by identity. As a field
	 * initializer it already exists when createCloseButton and bindClickListeners attach it.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (closeButton == v) {
				if (closeListener != null) {
					closeListener.onClose();
				}
			} else if (readAllButton == v) {
				onReadAllClick();
			} else if (retryView == v){
				loadFirstPage();
			}
		}
	};
}
