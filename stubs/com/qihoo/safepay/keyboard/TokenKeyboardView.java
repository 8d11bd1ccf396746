// Stand-in for the safepay secure-keyboard SDK (com.qihoo.safepay.keyboard), a vendor jar that no
// registry serves: the password field that trades the typed password for a pay token.
package com.qihoo.safepay.keyboard;

import android.content.Context;

import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinHttpRequest;
import com.zentero.qcoinpay.common.ApiUrls;

public class TokenKeyboardView extends KeyboardView {

    public TokenKeyboardView(Context context) {
        super(context);
    }

    /**
     * Trades the typed password for a token of this action at the Q-coin server, for the user
     * qid (the session's Q and T cookies go along with the request); the answer goes to the
     * handler.
     */
    public void getToken(Context context, QcoinBaseResponseHandler handler, String action,
            String qid, String qCookie, String tCookie) {
        RequestParams params = new RequestParams();
        params.put("qid", qid);
        params.put("action", action);
        params.put("phonepwd", getPassword());
        new QcoinHttpRequest(context).execute(ApiUrls.GET_TOKEN_URL, params, handler);
    }
}
