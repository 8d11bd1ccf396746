package com.qihoo.gamecenter.sdk.pay.order;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.pay.model.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;
import com.qihoo.gamecenter.sdk.pay.task.PayResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's orders and bound cards as the pay server knows them: the order result query, and the
 * bound-card list kept from the last load (dirty after a card was bound or unbound elsewhere).
 */
public final class PayOrderRepository {

    /** The order's state: 0 paid, 1 failed, 2 still going; the detail when the server gave one. */
    public interface PayOrderQueryCallback {
        void onResult(int code, String msg, PayResponse.PayResponseDetail detail);
    }

    /** Told when the bound cards are loaded (code 0) or could not be (-1). */
    public interface CardListCallback {
        void onResult(int code, String msg, List<BankCardInfo> cards);
    }

    private static final ArrayList<BankCardInfo> BOUND_CARDS = new ArrayList<BankCardInfo>();
    private static boolean cardListDirty;

    private PayOrderRepository() {
    }

    /** Asks the pay server for the order's result; owner is the app key or the user's qid. */
    public static void queryPayResult(Context context, final String owner, final String orderId,
            final String token, final PayOrderQueryCallback callback) {
        new AsyncCallbackRunner<JSONObject>(new AsyncCallbackRunner.DataCallback<JSONObject>() {
            @Override
            public void onResult(int code, String msg, JSONObject answer) {
                if (code != 0 || answer == null) {
                    callback.onResult(2, msg, new PayResponse.PayResponseDetail(orderId, null, null));
                    return;
                }
                JSONObject data = answer.optJSONObject("data");
                callback.onResult(answer.optInt("errno") != 0 ? 1 : data == null ? 2 : data.optInt("status", 2),
                        answer.optString("errmsg"), data == null
                                ? new PayResponse.PayResponseDetail(orderId, null, null)
                                : new PayResponse.PayResponseDetail(orderId, data.optString("tip", null),
                                        data.optString("help_url", null)));
            }
        }) {
            @Override
            protected JSONObject doRequest(String... params) throws Exception {
                Map<String, String> form = new HashMap<String, String>();
                form.put("owner", owner);
                form.put("order_id", orderId);
                form.put("access_token", token);
                return PayRequest.post("/order/query", form);
            }
        }.execute();
    }

    /** Loads the user's bound cards from the pay server and keeps them. */
    public static void loadBoundCards(final String qid, final String token, final CardListCallback callback) {
        new AsyncCallbackRunner<JSONObject>(new AsyncCallbackRunner.DataCallback<JSONObject>() {
            @Override
            public void onResult(int code, String msg, JSONObject answer) {
                if (code != 0 || answer == null || answer.optInt("errno", -1) != 0) {
                    callback.onResult(-1, code != 0 || answer == null ? msg : answer.optString("errmsg"), null);
                    return;
                }
                JSONArray cards = answer.optJSONArray("data");
                List<BankCardInfo> list = new ArrayList<BankCardInfo>();
                for (int i = 0; cards != null && i < cards.length(); i++) {
                    list.add(BankCardInfo.fromJson(cards.optJSONObject(i)));
                }
                synchronized (BOUND_CARDS) {
                    BOUND_CARDS.clear();
                    BOUND_CARDS.addAll(list);
                }
                callback.onResult(0, "", list);
            }
        }) {
            @Override
            protected JSONObject doRequest(String... params) throws Exception {
                Map<String, String> form = new HashMap<String, String>();
                form.put("qid", qid);
                form.put("access_token", token);
                return PayRequest.post("/card/list", form);
            }
        }.execute();
    }

    /** The bound cards of the last load. */
    public static ArrayList<BankCardInfo> getBoundCards() {
        synchronized (BOUND_CARDS) {
            return new ArrayList<BankCardInfo>(BOUND_CARDS);
        }
    }

    /** Forgets the kept cards (the user changed). */
    public static void clear() {
        synchronized (BOUND_CARDS) {
            BOUND_CARDS.clear();
        }
    }

    public static synchronized boolean isCardListDirty() {
        return cardListDirty;
    }

    public static synchronized void setCardListDirty(boolean dirty) {
        cardListDirty = dirty;
    }
}
