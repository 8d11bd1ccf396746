/*
 * A single shared manager holds the current game activity and drives the float menu. prepare runs
 * loadMenu on the SDK scheduler. loadMenu requests the menu with the game id and qid, parses it
 * into MenuItem objects and a FloatInfo, and records a red point when any item has news. It then
 * hands the result to a callback on the UI thread, which shows the icon through
 * FloatingIconManager. A tapped item comes back through menuListener to open, which either passes
 * three screenless function codes to DispatcherPay or starts ContainerActivity with a JSON
 * "params" extra. prepare and open do nothing until setActivity has given them an activity.
 */
package com.qihoo.gamecenter.sdk.suspend.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SdkScheduler;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpClient;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.suspend.error.ErrorInfo;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuDataCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuListener;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuListener.MenuItem;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.model.FloatInfo;
import com.qihoo.gamecenter.sdk.suspend.menu.model.FloatExtra;
import com.qihoo.gamecenter.sdk.suspend.session.SessionInfo;
import com.qihoo.gamecenter.sdk.suspend.settings.SettingsStore;
import com.qihoo.gamecenter.sdk.suspend.utils.FloatLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the float icon over the game: fetches the menu from the content server, shows the icon
 * with it, and opens the screen of the item the user taps in the SDK's ContainerActivity.
 */
public final class SuspendManager {

    private static final String TAG = "SuspendManager";
    /**
     * Base of the menu request; loadMenu appends the appkey and qid query parameters.
     */
    private static final String MENU_URL = "http://api.gamebox.example/10/float/menu";
    /**
     * Started as a component of the game's own package, so the game's app must contain this
     * activity.
     */
    private static final String CONTAINER = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final SuspendManager INSTANCE = new SuspendManager();

    private Activity activity = null;

    private SuspendManager() {
    }

    public static SuspendManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized with getActivity, so a scheduler thread sees the latest activity set on the UI
     * thread.
     */
    public synchronized void setActivity(Activity activity) {
        this.activity = activity;
    }

    public synchronized Activity getActivity() {
        return activity;
    }

    /** Loads the menu off the main thread and shows the icon with it. */
    public void prepare() {
        // Reads the activity once, so the loader and the callback use the same one even if
        // setActivity changes it meanwhile.
        final Activity act = getActivity();
        if (act == null) {
            return;
        }
        final MenuDataCallback callback = new MenuDataCallback() {
            @Override
            public void onResult(List result, ErrorInfo errorInfo, FloatInfo info) {
                // A failed load is only logged, and the icon is not shown.
                if (errorInfo != null) {
                    FloatLog.log(TAG, "menu not loaded: " + errorInfo.errno + " " + errorInfo.message);
                    return;
                }
                MenuItem more = null;
                // More than five items also gets a title-only "more" entry; the full list is still
                // passed on. For example, seven items give a non-null more, and five give null.
                if (result.size() > 5) {
                    more = new MenuItem();
                    more.title = StringResources.getString(StringResources.StringKey.float_menu_more);
                }
                FloatingIconManager.getInstance(act).show(result, more, menuListener, info);
            }
        };
        // The network request runs off the UI thread.
        SdkScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadMenu(act, callback);
            }
        });
    }

    private void loadMenu(final Activity act, final MenuDataCallback callback) {
        String url = Uri.parse(MENU_URL).buildUpon()
                .appendQueryParameter("appkey", SessionInfo.getInstance().getGameId())
                .appendQueryParameter("qid", TextUtils.isEmpty(AccountHelper.getQid()) ? "" : AccountHelper.getQid())
                .build().toString();
        String body = HttpClient.get(act, url);
        final List<MenuItem> items = new ArrayList<MenuItem>();
        final FloatInfo info = new FloatInfo();
        ErrorInfo error = null;
        boolean redDot = false;
        // HttpClient.get returning null counts as no answer, errno -1.
        if (body == null) {
            error = new ErrorInfo(-1, "no answer");
        } else {
            try {
                JSONObject json = new JSONObject(body);
                // A missing errno reads as -1, so only an explicit 0 counts as success.
                int errno = json.optInt("errno", -1);
                if (errno != 0) {
                    error = new ErrorInfo(errno, json.optString("errmsg"));
                } else {
                    JSONObject data = json.optJSONObject("data");
                    // An absent icon_url leaves "" in FloatInfo, and the icon layout then keeps
                    // its default art.
                    info.iconUrl = data.optString("icon_url");
                    JSONArray list = data.optJSONArray("items");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        // getJSONObject throws on any non-object element. That turns the whole
                        // answer into error -1 with the exception's message, so the callback shows
                        // nothing.
                        JSONObject one = list.getJSONObject(i);
                        MenuItem item = new MenuItem();
                        // The item's index in the server's array.
                        item.position = i;
                        item.title = one.optString("title");
                        item.iconUrl = one.optString("icon");
                        // red_dot defaults to 0, meaning no news. Any non-zero value lights the
                        // item's dot in MenuIconItem.
                        item.state = one.optInt("red_dot", 0);
                        // function_code defaults to 0, which open reads as "no code" and then
                        // falls back to the URL.
                        item.extra = new FloatExtra(one.optString("tag"), one.optInt("function_code", 0),
                                one.optString("url"));
                        // Becomes true if at least one item has a non-zero red_dot.
                        redDot |= item.state != 0;
                        items.add(item);
                    }
                }
            } catch (JSONException e) {
                error = new ErrorInfo(-1, e.getMessage());
            }
        }
        // Stores the game's red point only after a successful load with news; it is never cleared
        // here. A RemoteException from the settings store is logged, and the menu still loads.
        if (error == null && redDot) {
            try {
                SettingsStore.setRedPoint(act, SessionInfo.getInstance().getGameId(), true);
            } catch (RemoteException e) {
                FloatLog.log(TAG, e);
            }
        }
        // A final copy, because the anonymous Runnable can only capture final locals.
        final ErrorInfo errorInfo = error;
        // The callback shows views, so it is posted to the activity's UI thread.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(items, errorInfo, info);
            }
        });
    }

    /** The float icon's callbacks: actions on the icon are logged, a tapped item is opened. */
    private final MenuListener menuListener = new MenuListener() {
        @Override
        public void onItemSelected(int id) {
            FloatLog.log(TAG, "float icon action " + id);
        }

        @Override
        public void onItemUpdated(MenuItem info) {
            // Items without a FloatExtra are ignored, such as the "more" entry, whose extra is
            // never set.
            if (info.extra instanceof FloatExtra) {
                open((FloatExtra) info.extra);
            }
        }
    };

    /**
     * The personal center for "float_personal"; otherwise the item's function code with its URL,
     * or the web page for an item that gives a URL only. The codes that run without a screen
     * (519, 2052, 2070) go to DispatcherPay.execute, as Matrix.execute hands them on, with the
     * signed-in user's token and qid (the anti-addiction query asks about that user).
     */
    private void open(final FloatExtra extra) {
        // Nothing opens once the activity has been cleared.
        Activity act = getActivity();
        if (act == null) {
            return;
        }
        int code = extra.getFunctionCode();
        // These three codes bypass ContainerActivity. The item URL is sent both as "url" and as
        // "weibo_content", along with the current token and qid, and the result is only logged.
        if (code == ProtocolConfigs.FUNC_CODE_SINAWEIBO_SHARE
                || code == ProtocolConfigs.FUNC_CODE_ANTI_ADDICTION_QUERY
                || code == ProtocolConfigs.FUNC_CODE_HANDEL_WEIXIN_CALLBACK) {
            Intent intent = new Intent().putExtra("function_code", code).putExtra("url", extra.getUrl())
                    .putExtra("weibo_content", extra.getUrl())
                    .putExtra("access_token", AccountHelper.getAccessToken()).putExtra("qihoo_user_id", AccountHelper.getQid());
            new DispatcherPay().execute(act, code, intent, new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                    FloatLog.log(TAG, "float item " + extra.getTag() + ": " + data);
                }
            });
            return;
        }
        try {
            JSONObject params = new JSONObject();
            // The tag is checked first, so "float_personal" opens the personal center whatever
            // function code it carries.
            if ("float_personal".equals(extra.getTag())) {
                params.put("function_code", ProtocolConfigs.FUNC_CODE_PERSONAL_CENTER_ACTIVITY);
            } else if (extra.getFunctionCode() != 0) {
                params.put("function_code", extra.getFunctionCode());
                params.put("url", extra.getUrl());
            } else if (!TextUtils.isEmpty(extra.getUrl())) {
                params.put("function_code", ProtocolConfigs.FUNC_CODE_BBS);
                params.put("url", extra.getUrl());
            } else {
                return;
            }
            JSONObject wrapper = new JSONObject();
            // True when the game is currently in landscape, false otherwise.
            wrapper.put("screen_orientation", act.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE);
            wrapper.put("params", params);
            Intent intent = new Intent();
            // Passed as a string, such as
            // {"screen_orientation":true,"params":{"function_code":...,"url":...}}.
            intent.putExtra("params", wrapper.toString());
            intent.putExtra("pkg_name", act.getPackageName());
            intent.setComponent(new ComponentName(act.getPackageName(), CONTAINER));
            act.startActivity(intent);
        } catch (JSONException e) {
            FloatLog.log(TAG, e);
        }
    }
}
