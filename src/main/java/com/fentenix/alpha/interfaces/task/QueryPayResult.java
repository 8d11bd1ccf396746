/*
 * Runs one result query for an order and routes its outcome to a QueryResultCallback. queryResult
 * shows the shared LoadingDialog, hands a QueryReq to HttpReqTask, and closes the dialog in each
 * listener method. Answers reaching onPostExecute go to onSuccess or onFail, while onError goes to
 * onCancelQuery.
 */
package com.fentenix.alpha.interfaces.task;

import android.app.Activity;

import com.fentenix.alpha.interfaces.callback.QueryResultCallback;
import com.fentenix.alpha.interfaces.network.HttpReqTask;
import com.fentenix.alpha.interfaces.network.framwork.Response;
import com.fentenix.alpha.interfaces.network.protocol.request.QueryReq;
import com.fentenix.alpha.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.alpha.interfaces.paycode.PaySdkCode;
import com.fentenix.alpha.network.IHttpReqTaskListener;
import com.fentenix.alpha.widget.dialog.LoadingDialog;

import org.json.JSONObject;

/**
 * Asks the hub for an order's result: paid goes to onSuccess, any other result to onFail, no
 * answer to onCancelQuery.
 */
public class QueryPayResult {

    private final Activity mActivity;

    public QueryPayResult(Activity activity) {
        mActivity = activity;
    }

    public void queryResult(String tt, String ot, final QueryResultCallback callback) {
        LoadingDialog.show(mActivity, "");
        HttpReqTask.getInstance().queryPay(new QueryReq(tt, ot), new IHttpReqTaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(JSONObject object) {
                LoadingDialog.dismiss();
                QueryRsp rsp = (QueryRsp) Response.decodeJson(QueryRsp.class, object);
                // Paid needs all three checks. Code 0 with "PAY_UNPAID" maps to 1 and goes to
                // onFail, and so does Code 1 with "PAY_SUCCESS".
                if (rsp != null && rsp.Code == 0 && PaySdkCode.getCode(rsp.getPayResult()) == 0) {
                    callback.onSuccess(rsp);
                } else {
                    // rsp is null here when decodeJson could not read the answer, so onFail has to
                    // accept null.
                    callback.onFail(rsp);
                }
            }

            @Override
            public void onError(JSONObject object) {
                LoadingDialog.dismiss();
                callback.onCancelQuery();
            }

            @Override
            public void dismissPD() {
                LoadingDialog.dismiss();
            }
        });
    }
}
