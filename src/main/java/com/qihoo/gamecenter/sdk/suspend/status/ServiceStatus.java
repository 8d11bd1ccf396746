/*
 * Keeps four news flags in a process-wide singleton. update sets all four from a server JSON
 * object. A receiver registered on the application context clears one flag for each broadcast
 * whose "packagename" extra equals this app's package. The hasNew getters read the flags. Every
 * read and write of the flags is synchronized on the instance, so the receiver and other threads
 * see consistent values.
 */
package com.qihoo.gamecenter.sdk.suspend.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONObject;

/**
 * What is new for the user (the personal center's red dots): wallet offers, system and service
 * messages, gifts. The content server's answer sets them; a broadcast
 * "action_no_new_{paysale|system|service|mygift}_message" for this package clears one once seen.
 */
public class ServiceStatus {

    private static ServiceStatus instance = null;

    private final String packageName;
    private boolean newPaysale = false;
    private boolean newSystemMessage = false;
    private boolean newServiceMessage = false;
    private boolean newGift = false;

    private ServiceStatus(Context context) {
        packageName = context.getPackageName();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_no_new_paysale_message");
        filter.addAction("action_no_new_system_message");
        filter.addAction("action_no_new_service_message");
        filter.addAction("action_no_new_mygift_message");
        // Registered only once, since the constructor runs only for the singleton. It lives on the
        // application context, so the first caller's context matters only for its package name and
        // application context.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts for another package, or without the extra, are ignored; equals is
                // called on this app's package name, so a null extra gives false.
                if (packageName.equals(intent.getStringExtra("packagename"))) {
                    seen(intent.getAction());
                }
            }
        }, filter);
    }

    public static synchronized ServiceStatus getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceStatus(context);
        }
        return instance;
    }

    /** The server's news flags: paysale, system, service, gift (1 = new). */
    public synchronized void update(JSONObject news) {
        // A null object keeps the previous flags.
        if (news == null) {
            return;
        }
        // optInt gives 0 for a missing or non-numeric key, so only an exact 1 raises a flag. For
        // example, {"paysale":1,"gift":2} sets paysale and clears gift, system and service.
        newPaysale = news.optInt("paysale") == 1;
        newSystemMessage = news.optInt("system") == 1;
        newServiceMessage = news.optInt("service") == 1;
        newGift = news.optInt("gift") == 1;
    }

    private synchronized void seen(String action) {
        if ("action_no_new_paysale_message".equals(action)) {
            newPaysale = false;
        } else if ("action_no_new_system_message".equals(action)) {
            newSystemMessage = false;
        } else if ("action_no_new_service_message".equals(action)) {
            newServiceMessage = false;
        } else if ("action_no_new_mygift_message".equals(action)) {
            newGift = false;
        }
    }

    public synchronized boolean hasNewPaysale() {
        return newPaysale;
    }

    public synchronized boolean hasNewSystemMessage() {
        return newSystemMessage;
    }

    public synchronized boolean hasNewServiceMessage() {
        return newServiceMessage;
    }

    public synchronized boolean hasNewGift() {
        return newGift;
    }
}
