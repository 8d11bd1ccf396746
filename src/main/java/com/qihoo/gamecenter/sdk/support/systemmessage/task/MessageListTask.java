package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.network.HttpUtils;
import com.qihoo.network.http.callback.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fetches one page of the user's system messages, after the cursor of the page before (none for
 * the first page). The callback gets a MessageListResult, or null with the error when no answer
 * came.
 */
public class MessageListTask {

    public static final String LIST_URL = "http://msg.game.example/api/sysmsg/list";

    /** The server's errno for a token it does not know. */
    public static final int ERRNO_LOGIN_REQUIRED = 4010201;

    private final Context context;
    private final TaskCallbacks.Callback callback;

    public MessageListTask(Context context, TaskCallbacks.Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void execute(String token, String cursor, String type) {
        Uri.Builder uri = Uri.parse(LIST_URL).buildUpon()
                .appendQueryParameter("token", token == null ? "" : token)
                .appendQueryParameter("appkey", String.valueOf(DimenUtil.getAppKey(context)))
                .appendQueryParameter("type", type);
        if (cursor != null) {
            uri.appendQueryParameter("cursor", cursor);
        }
        final String url = uri.build().toString();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = HttpUtils.request("GET", url, null, null);
                final MessageListResult result = response == null ? null
                        : MessageListResult.parse(response.body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onResult(-1, null, null);
                        } else {
                            callback.onResult(0, null, result);
                        }
                    }
                });
            }
        }).start();
    }

    /** One page: {"errno":0,"data":{"list":[...],"cursor","has_more","unread_count","unread_ids"}}. */
    public static class MessageListResult {
        private boolean loginRequired;
        private final List<SystemMessage> messages = new ArrayList<SystemMessage>();
        private String cursor;
        private int unreadCount;
        private final Set<String> unreadIds = new HashSet<String>();
        private boolean hasMore;

        static MessageListResult parse(String body) {
            JSONObject json = JsonUtil.parse(body);
            if (json == null) {
                return null;
            }
            MessageListResult result = new MessageListResult();
            if (json.optInt("errno") == ERRNO_LOGIN_REQUIRED) {
                result.loginRequired = true;
                return result;
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return null;
            }
            JSONArray list = data.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                result.messages.add(SystemMessage.fromJson(list.optJSONObject(i)));
            }
            result.cursor = data.optString("cursor", null);
            result.hasMore = data.optBoolean("has_more");
            result.unreadCount = data.optInt("unread_count");
            JSONArray ids = data.optJSONArray("unread_ids");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                result.unreadIds.add(ids.optString(i));
            }
            return result;
        }

        public boolean isLoginRequired() {
            return loginRequired;
        }

        public List getMessages() {
            return messages;
        }

        public String getCursor() {
            return cursor;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public Set<String> getUnreadIds() {
            return unreadIds;
        }

        public boolean hasMore() {
            return hasMore;
        }
    }
}
