package com.qihoo.gamecenter.sdk.login.plugin.login.account;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The accounts saved on this device, the last one used first, kept in SharedPreferences. */
public class AccountStore {

    private static final String FILE = "sdk_login_accounts";
    private static final String KEY = "accounts";

    private final SharedPreferences prefs;

    public AccountStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private List<StoredAccount> load() {
        List<StoredAccount> accounts = new ArrayList<StoredAccount>();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                accounts.add(new StoredAccount(item.getString("name"), item.optString("password", "none"),
                        item.isNull("token") ? null : item.optString("token", null)));
            }
        } catch (JSONException e) {
            accounts.clear();
        }
        return accounts;
    }

    private void save(List<StoredAccount> accounts) {
        JSONArray array = new JSONArray();
        try {
            for (StoredAccount account : accounts) {
                array.put(new JSONObject().put("name", account.getName())
                        .put("password", account.getPassword()).put("token", account.getToken()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString(KEY, array.toString()).apply();
    }

    private static StoredAccount find(List<StoredAccount> accounts, String name) {
        for (StoredAccount account : accounts) {
            if (account.getName().equals(name)) {
                return account;
            }
        }
        return null;
    }

    /** Saves the account as the last one used, replacing what was saved under its name. */
    public synchronized void putAccount(StoredAccount account) {
        List<StoredAccount> accounts = load();
        accounts.remove(find(accounts, account.getName()));
        accounts.add(0, account);
        save(accounts);
    }

    public synchronized StoredAccount getAccount(String name) {
        return find(load(), name);
    }

    /** The saved password of the account (MD5 or "none"), null when it is not saved. */
    public synchronized String getPassword(String name) {
        StoredAccount account = find(load(), name);
        return account == null ? null : account.getPassword();
    }

    public synchronized boolean hasAccounts() {
        return !load().isEmpty();
    }

    /** The account used last, null when none is saved. */
    public synchronized StoredAccount getLastAccount() {
        List<StoredAccount> accounts = load();
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /** The saved names, the last used first; null when none is saved. */
    public synchronized String[] getUserNames() {
        List<StoredAccount> accounts = load();
        if (accounts.isEmpty()) {
            return null;
        }
        String[] names = new String[accounts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts.get(i).getName();
        }
        return names;
    }

    /** Forgets the account on this device (whether the server also dropped it or not). */
    public synchronized void removeAccount(boolean isRemoteSuccess, String name) {
        List<StoredAccount> accounts = load();
        accounts.remove(find(accounts, name));
        save(accounts);
    }
}
