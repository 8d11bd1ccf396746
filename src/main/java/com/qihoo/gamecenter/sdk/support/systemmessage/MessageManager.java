package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.MessageListTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.TaskCallbacks;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.MessageWindowManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The system messages' state: which ones the user has read (kept per user in the preferences),
 * whether the list is on screen, whether a new message waits (the menu's badge) and whether the
 * new-message banner may show (not while the customer-service centre or a plugin sign-in is up).
 */
public class MessageManager {

    private static final String PREFS = "qh_system_message";
    private static final String KEY_READ_IDS = "read_ids";

    private static MessageManager instance;

    private final Context context;
    private final Set<String> readIds = new HashSet<String>();
    private boolean listVisible;
    private boolean newMessage;
    private boolean notifyEnabled = true;
    private boolean normalLogin = true;
    private MessageWindowManager windowManager;

    private MessageManager(Context context) {
        this.context = context.getApplicationContext();
        readIds.addAll(prefs().getStringSet(KEY_READ_IDS, new HashSet<String>()));
    }

    public static synchronized MessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManager(context);
        }
        return instance;
    }

    public synchronized boolean isRead(String id) {
        return readIds.contains(id);
    }

    public synchronized void saveReadIds(Collection ids) {
        for (Object id : ids) {
            readIds.add(String.valueOf(id));
        }
        prefs().edit().putStringSet(KEY_READ_IDS, new HashSet<String>(readIds)).apply();
    }

    public synchronized void setListVisible(boolean visible) {
        listVisible = visible;
        if (visible) {
            newMessage = false;
        }
    }

    public synchronized void setNewMessageFlag(boolean flag) {
        newMessage = flag;
    }

    public synchronized boolean hasNewMessage() {
        return newMessage;
    }

    public synchronized void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    /** False while a plugin runs its own sign-in (plugin commands 20030/20031). */
    public synchronized void setNormalLogin(boolean normal) {
        normalLogin = normal;
    }

    /**
     * Asks for the first page of the user's messages and, for the newest one not yet read,
     * raises the new-message flag and shows the banner (unless the list is open, notices are off
     * or a plugin runs its own sign-in).
     */
    public void checkNewMessages(final Context ctx) {
        if (!AccountHelper.isLoggedIn()) {
            return;
        }
        new MessageListTask(ctx, new TaskCallbacks.Callback() {
            @Override
            public void onResult(int code, String message, Object result) {
                if (!(result instanceof MessageListTask.MessageListResult)) {
                    return;
                }
                List list = ((MessageListTask.MessageListResult) result).getMessages();
                for (Object item : list) {
                    SystemMessage msg = (SystemMessage) item;
                    if (!msg.read && !isRead(msg.id)) {
                        showNewMessage(ctx, msg);
                        return;
                    }
                }
            }
        }).execute(AccountHelper.getAccessToken(), null, "0");
    }

    public synchronized void showNewMessage(Context ctx, SystemMessage msg) {
        newMessage = true;
        if (!notifyEnabled || !normalLogin || listVisible) {
            return;
        }
        if (windowManager == null) {
            windowManager = new MessageWindowManager();
        }
        windowManager.show(ctx, msg);
    }

    /** Forgets the session's state when the game quits; read marks stay saved. */
    public static synchronized void releaseInstance() {
        instance = null;
    }

    public void release() {
        if (windowManager != null) {
            windowManager.hide();
        }
        releaseInstance();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
