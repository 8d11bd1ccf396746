/*
 * Shows one customer-service message thread as a chat: a list of cached messages sits above an
 * input bar with a send button. setCurrentItem clears the cache, puts the thread's saved draft
 * into the editor and loads the first page. loadMessages fetches a page in the background, merges
 * it into MessageCache on the UI thread, and copies the cache into the items array that the
 * adapter reads. sendReply posts the text; on success it reloads messages newer than the newest
 * cached one, and on a server error it locks input for five seconds. setHandler must be called
 * before any load or send, because showToast posts through the handler without a null check.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.net.ImageDownloader;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DebugLog;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.support.drawable.StateDrawableBinder;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list's item-click listener for attachments and as the AutoLoadListView load listener
 * for paging in both directions; the scroll callbacks have empty bodies.
 */
public class MessageFlow extends LinearLayout implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AutoLoadListView.OnLoadListener {

	private static final String logTag = MessageFlow.class.getSimpleName();
	
	/**
	 * The constructor casts its context, so it throws ClassCastException unless it gets an
	 * Activity.
	 */
	private Activity activity;
	
	private AutoLoadListView listView;
	private CustEditText inputEditor;

	private Handler handler;
	/**
	 * Holds the only page load in flight; it is set back to null when that load is shown.
	 */
	private AsyncTask loadTask;
	
	private StateDrawableBinder styleManager;
	/**
	 * Its id keys the draft, the posts request and the feedback post; sendReply and both paging
	 * callbacks dereference it, so setCurrentItem must have set a non-null item first.
	 */
	private MessageItem currentItem;
	private MessageAdapter adapter;
	/**
	 * A snapshot of the cache, rebuilt after each load and replaced by an empty array on reset or
	 * thread change; the adapter reads this field directly.
	 */
	private MessageItem[] items;
	private String editorText;
	private String draft;
	/**
	 * Step counter for startCountdown: 0 when idle, up to 5 while the input is locked.
	 */
	private int countdown = 0;
	private CustButton sendButton;
	
	/**
	 * The only source the list is rebuilt from; it is cleared whenever the thread changes or the
	 * view is reset.
	 */
	private MessageCache messageCache;
	
	public MessageFlow(Context context, Intent intent) {
		super(context);
		activity = (Activity) context;
		
		styleManager = StateDrawableBinder.getInstance(activity);
		
		setOrientation(VERTICAL);
		setPadding(0, DimenUtil.dip2px(activity, 38f), 0, 0);
		
		messageCache = new MessageCache(100);
		
		initLayout();
	}
	
	private void initLayout() {
		LayoutParams lp = generateDefaultLayoutParams();
		
		lp.weight = 1;
		// Weight 1 with the default params gives the list all the height that the 47dp bar below
		// does not use.
		listView = new AutoLoadListView(activity);
		listView.setOnItemClickListener(this);
		// With no divider drawable but a 15dp divider height, rows are separated by a blank gap.
		listView.setDivider(null);
		listView.setDividerHeight(DimenUtil.dip2px(activity, 15f));
		listView.setOnLoadListener(this);
		listView.setOnScrollListener(this);
		listView.setSelector(new ColorDrawable(0));
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(Color.WHITE);
		addView(listView, lp);
		
		LinearLayout bar = new LinearLayout(activity);
		bar.setGravity(Gravity.CENTER);
		bar.setOrientation(HORIZONTAL);
		styleManager.setBackground(bar, -1073741790);
		bar.setPadding(DimenUtil.dip2px(activity, 5f), DimenUtil.dip2px(activity, 5f), DimenUtil.dip2px(activity, 5f), DimenUtil.dip2px(activity, 5f));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dip2px(activity, 47f)));
		
		sendButton = new CustButton(activity);
		sendButton.setText(StringResources.getString(StringKey.cservice_btn_send));
		sendButton.setTextColor(Color.WHITE);
		// Starts disabled; the text watcher enables it once the editor holds non-blank text.
		sendButton.setEnabled(false);
		sendButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		styleManager.bind(sendButton, -1073741800, -1073741799, -1073741801);
		sendButton.setPadding(DimenUtil.dip2px(activity, 10f), 0, DimenUtil.dip2px(activity, 10f), 0);
		sendButton.initClickHook();
		sendButton.attachClickHook();
		
		sendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendReply();
			}
		});
		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 13.3f));
		
		inputEditor = new CustEditText(activity);
		inputEditor.setMaxLines(1);
		inputEditor.setGravity(Gravity.CENTER_VERTICAL);
		inputEditor.setHint(StringResources.getString(StringKey.cservice_editor_hint));
		inputEditor.setHintTextColor(Color.LTGRAY);
		inputEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
		inputEditor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimenUtil.scaleTextSize(activity, 13.3f));
		inputEditor.initEditorAction();
		inputEditor.initImeBehavior();
		inputEditor.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input is wiped: "   " trims to "", the editor is cleared and the
				// button is disabled. Text like "hi " enables the button but stays untrimmed in
				// the editor; sendReply trims it when sending.
				String content = inputEditor.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					content = content.trim();
					if (TextUtils.isEmpty(content)) {
						inputEditor.setText("");
					}
				}
				sendButton.setEnabled(!TextUtils.isEmpty(content));
			}
		});
		// Width 0 with weight 1 lets the editor take whatever width the wrap-content button
		// leaves.
		lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		lp.leftMargin = DimenUtil.dip2px(activity, 5f);
		lp.rightMargin = DimenUtil.dip2px(activity, 5f);
		bar.addView(inputEditor, lp);
		styleManager.setBackground(inputEditor, -1073741789);
		inputEditor.setPadding(DimenUtil.dip2px(activity, 7f), DimenUtil.dip2px(activity, 5f), DimenUtil.dip2px(activity, 7f), DimenUtil.dip2px(activity, 5f));
		
		bar.addView(sendButton);
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Unlike setCurrentItem, this keeps the current thread and the adapter, so the list just shows
	 * empty until the next load.
	 */
	public void reset() {
		inputEditor.setText("");
		inputEditor.clearFocus();
		messageCache.clear();
		items = new MessageItem[0];
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		hideLoading();
	}
	
	/**
	 * The adapter is first told the data is empty and then dropped, so the next finished load
	 * builds a fresh adapter and calls setAdapter.
	 */
	public void setCurrentItem(MessageItem item) {
		draft = null;
		currentItem = item;
		messageCache.clear();
		items = new MessageItem[0];
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		adapter = null;
		
		if (currentItem != null) {
			editorText = MessageApi.getDraft(activity, currentItem.id);
		}
		
		if (inputEditor != null) {
			inputEditor.setText(editorText);
			// Focus is requested 200 ms later instead of at once.
			inputEditor.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					inputEditor.requestFocus();
				}
			}, 200);
		}
		
		if (currentItem != null) {
			showLoading("数据加载，请稍候...");
			// The first page loads in the older direction from anchor 0; the loading dialog stays
			// up until the callback hides it once the page is shown.
			loadMessages(currentItem.id, false, 0, new ResultCallback() {
				@Override
				public void onResult(int code, String message) {
					hideLoading();
				}
			});
		}
	}
	
	/**
	 * newer picks the paging direction and lastId is the anchor message id. Any earlier task is
	 * cancelled first, and a cancelled AsyncTask never runs onPostExecute, so only the latest
	 * request is merged.
	 */
	private void loadMessages(final int tid, final boolean newer, final int lastId, final ResultCallback callback) {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new AsyncTask<MessageItem, Void, List<MessageItem>>() {

			@Override
			protected List<MessageItem> doInBackground(MessageItem... params) {
				// newer true sends flag 1 and more=false; newer false sends flag 0 and more=true,
				// which only picks the toast text for an empty page.
				List<MessageItem> temp = requestMessages(tid, lastId, newer ? 1 : 0, !newer);
				return temp;
			}
			
			@Override
			protected void onPostExecute(List<MessageItem> temp) {
				// The page is merged into the cache on the UI thread and the whole cache, not just
				// this page, is shown, so the list always shows every cached message in cache order.
				if (newer) {
					messageCache.addNewer(temp);
				} else {
					messageCache.addOlder(temp);
				}
				Object[] result = messageCache.toArray();
				SupportLog.info("message", "Legnth: ", result.length);
				items = new MessageItem[result.length];
				for (int i = 0; i < result.length; i++) {
					items[i] = (MessageItem) result[i];
				}
				if (adapter == null) {
					adapter = new MessageAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				
				// Older or initial pages scroll to the last row. The scroll is posted so it runs
				// after the list picks up the new data. Loads of newer messages leave the scroll
				// position alone.
				if (!newer) {
					listView.post(new Runnable() {
						@Override
						public void run() {
							int bottomLine = adapter.getCount() - 1;
							listView.setSelection(bottomLine);
						}
					});
				}
				
				listView.refreshFooter(newer, true);
				
				loadTask = null;
				
				if (callback != null) {
					callback.onResult(0, "");
				}
			}
			
		}.execute(new MessageItem[0]);
	}
	
	/**
	 * Blocking network call, run from doInBackground. It returns null on a server error code, an
	 * empty page or an early parse failure. If a field is missing partway through, the
	 * JSONException stops the loop and the entries already built are still returned. A page of
	 * only blank posts gives an empty list, not null.
	 */
	private List<MessageItem> requestMessages(int tid, int last_id, int newer, boolean more) {
	    List<MessageItem> entries = null;
		String url = MessageApi.buildPostsUrl(activity, tid, last_id, newer);
		String json = HttpClient.get(activity, url);
		try {
			JSONObject result = new JSONObject(json);
			int error_code = result.getInt("error_code");
			if (error_code == 0) {
				JSONObject content = result.getJSONObject("content");
				JSONArray posts = content.getJSONArray("posts");
				int count = posts.length();
				if (count <= 0) {
					showToast(more ? "没有更早的回复" : "没有新的回复");
				} else {
					// read but unused; a missing paging field aborts the parse
					content.getInt("last_id");
					content.getInt("more");
					// The list is only created once the page has at least one post.
					for (int i = 0; i < count; i++) {
						if (entries == null) {
							entries = new ArrayList<MessageItem>();
						}
						JSONObject post = posts.getJSONObject(i);
						String text = post.getString("content");
						// Posts whose content is empty or only whitespace are dropped and never
						// reach the cache.
						if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
							continue;
						}
						MessageItem entry = new MessageItem();
						entry.id = post.getInt("id");
						entry.time = post.getString("time");
						entry.content = text;
						entry.type = post.getInt("type");
						entry.attachmentUrl = post.getString("atta_url");
						entries.add(entry);
					}
				}
				
			} else {
				// A nonzero error_code shows a failure toast, and the method returns null.
				showToast("获取失败，请稍后重试...");
			}
		} catch (JSONException e) {
			SupportLog.info(logTag, "json parse exception!\n json: ", json, e.toString());
		} finally {
			SupportLog.info(logTag, "URL: ", url, "\nResult:\n", json);
		}
		return entries;
	}
	
	/**
	 * Posting to the handler lets background code show toasts; the toast runs on the handler's
	 * thread.
	 */
	private void showToast(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.show(activity, message);
			}
		});
	}
	
	/**
	 * Builds a form of app key, question, thread id, user id and a millisecond timestamp, encoded
	 * as UTF-8, and posts it with the account cookie. If encoding fails, uef stays null and is
	 * passed on as is.
	 */
	private String postFeedback(String question, int tid) {
		ImageDownloader r = ImageDownloader.getInstance(activity);
		r.setCookie(AccountHelper.getCookie());
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_key", DimenUtil.getAppKey(activity)));
		params.add(new BasicNameValuePair("question", question));
		params.add(new BasicNameValuePair("tid", String.valueOf(tid)));
		params.add(new BasicNameValuePair("user_id", AccountHelper.getQid()));
		params.add(new BasicNameValuePair("t", String.valueOf(System.currentTimeMillis())));
		
		UrlEncodedFormEntity uef = null;
		try {
			uef = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			SupportLog.info(logTag, "encoding exceptiion", e);
		}
		// Parameter values are logged only when debug logging is on.
		if (DebugLog.enabled) {
			for (NameValuePair p : params) {
				SupportLog.info(logTag, p.getName(), "=", p.getValue());
			}
		}
		return r.post("https://games.example/feedback/add.json", uef);
	}
	
	private void showLoading(String message) {
		LoadingDialog.INSTANCE.show(activity, message);
	}
	
	private void hideLoading() {
		LoadingDialog.INSTANCE.hide();
	}
	
	// locks the input and counts down on the send button for five seconds
	private void startCountdown(long delay) {
		sendButton.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Trace of startCountdown(0): at 0 s input is disabled and "5s" is shown
				// (countdown becomes 1); then "4s", "3s", "2s", "1s" each second; at 5 s countdown
				// is 5, so it resets to 0 and re-enables both controls.
				if (countdown >= 5) {
					countdown = 0;
					sendButton.setText("发送");
					sendButton.setEnabled(true);
					inputEditor.setEnabled(true);
				} else {
					if (countdown == 0) {
						sendButton.setEnabled(false);
						inputEditor.setEnabled(false);
					}
					sendButton.setText(5 - countdown + "s");
					countdown ++;
					startCountdown(1000);
				}
			}
		}, delay);
	}
	
	/**
	 * Sends the trimmed text when it, or the draft field, is non-empty; otherwise a click does
	 * nothing.
	 */
	private void sendReply() {
		final String content = inputEditor.getText().toString().trim();
		if (!TextUtils.isEmpty(content) || !TextUtils.isEmpty(draft)) {
			
			// The newest cached message is sent as the anchor id for the reload after a successful
			// send; with an empty cache the anchor is 0.
			final Object last_item = messageCache.getNewest();
			final int reply_to_id = last_item != null && last_item instanceof MessageItem ?
					((MessageItem) last_item).id : 0;
			
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					// currentItem is read on the background thread when the task runs, not when
					// the button was clicked.
					String result = postFeedback(params[0], currentItem.id);
					return result;
				}
				
				@Override
				protected void onPreExecute() {
					showLoading(StringResources.getString(StringKey.cservice_msg_sending));
				};
				
				@Override
				protected void onPostExecute(String result) {
					SupportLog.info(logTag, "json: ", result);
					try {
						JSONObject json = new JSONObject(result);
						// A missing top-level error_code defaults to -1, which shows the generic
						// failure toast.
						int error_code = json.optInt("error_code", -1);
						if (error_code == 0) {
							JSONObject content = json.getJSONObject("content");
							int sub_code = content.getInt("error_code");
							String error = content.optString("error");
							// The nested error_code must also be 0 before is_ok is checked. On
							// is_ok 1, messages newer than reply_to_id are loaded, and the editor
							// is cleared only after that reload is shown.
							if (sub_code == 0) {
								int is_ok = content.getInt("is_ok");
								if (is_ok == 1) {
									loadMessages(currentItem.id, true, reply_to_id, new ResultCallback() {
										@Override
										public void onResult(int code, String message) {
											hideLoading();
											inputEditor.setText("");
										}
									});
									MessageApi.onReplySent(activity, currentItem.id);
								} else {
									hideLoading();
								}
								// When the server answers with is_ok other than 1, nothing is
								// reloaded and no draft is saved; only the dialog is hidden.
								return;
							} else {
								// A server error text is shown when present; otherwise the generic
								// failure message is used. Either way the five-second lock
								// follows.
								if (TextUtils.isEmpty(error)) {
									showToast(StringResources.getString(StringKey.cservice_msg_send_failure));
								} else {
									showToast(content.getString("error"));
								}
								startCountdown(0);
							}
						} else {
							showToast(StringResources.getString(StringKey.cservice_msg_send_failure));
						}
					} catch (JSONException e) {
						SupportLog.info(logTag, "json parse exception!\n json: ", result, e.toString());
					}
					// Every path that reaches here hides the dialog, including a parse failure.
					// Server errors, a failed parse and a nonzero top-level code all come here.
					hideLoading();
					
					// Saves the trimmed text as the thread's draft, so setCurrentItem puts it back
					// in the editor next time.
					MessageApi.saveDraft(activity, currentItem.id, content);
				}
				
			}.execute(content);
		}
	}
	
	/**
	 * Cancels a pending load so its result is not merged into a detached view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		inputEditor.clearFocus();
	}

	/**
	 * Only items with an attachment are forwarded, as a message with what 4099 and the item as
	 * obj; without a handler the click is ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getAdapter().getItem(position);
		if (item != null && item instanceof MessageItem && handler != null) {
			MessageItem entry = (MessageItem) item;
			if (entry.hasAttachment) {
				Message msg = Message.obtain();
				msg.what = 4099;
				msg.obj = entry;
				handler.sendMessage(msg);
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	/**
	 * Reads the outer items field on every call, so replacing items and notifying is enough to
	 * refresh the list.
	 */
	private class MessageAdapter extends BaseAdapter {
	
		@Override
		public Object getItem(int position) {
			return getEntry(position);
		}
	
		@Override
		public int getCount() {
			return items.length;
		}
	
		public MessageItem getEntry(int index) {
			return items[index];
		}
	
		@Override
		public long getItemId(int position) {
			// Row ids come from the item's hashCode.
			return items[position].hashCode();
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are cast to RepliedListItemView and rebound; for new rows, bind
			// returns the view that is used as the row.
			if (convertView != null) {
				((RepliedListItemView)convertView).bind(items[position]);
			} else {
				convertView = new RepliedListItemView(activity).bind(items[position]);
			}
			return convertView;
		}
	}
	
	/**
	 * In every shown call the code is 0 and the message is empty; callers use it only as a done
	 * signal.
	 */
	private interface ResultCallback {
		public void onResult(int code, String message);
	}

	@Override
	public void onLoadLater() {
		// Anchors on the newest cached id, or 0 when the cache is empty; no callback, so no dialog
		// is involved.
		Object m = messageCache.getNewest();
		int last_id = m != null && m instanceof MessageItem ? ((MessageItem) m).id : 0;
		loadMessages(currentItem.id, true, last_id, null);
	}

	@Override
	public void onLoadEarlier() {
		// Anchors on the oldest cached id, or 0 when the cache is empty, and loads in the older
		// direction, which scrolls to the bottom afterwards.
		Object m = messageCache.getOldest();
		int last_id = m != null && m instanceof MessageItem ? ((MessageItem) m).id : 0;
		loadMessages(currentItem.id, false, last_id, null);
	}
	
}
