/*
 * Runs one payment from order submission to a final result code. onPreCallPayHub stores the
 * caller's IPayResultCallback and calls startPay, which checks that the needed client app is
 * installed and then posts the order through HttpReqTask. On a successful order response the pay
 * parameter is opened in WebActivity, and web outcomes come back through onWebPayCallback to an
 * OrderPayCallback. A channel success, or certain cancels and response codes, is then confirmed by
 * a server query whose PayOrderQuery callback ends the flow. Every end goes through onPayResult,
 * which reports 0, 2 or 3 and drops the shared singleton.
 */
package com.fentenix.alpha.sdk.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fentenix.alpha.log.LogUtil;
import com.fentenix.alpha.SdkEnvironment;
import com.fentenix.alpha.widget.dialog.LoadingDialog;
import com.fentenix.alpha.interfaces.bean.OrderBean;
import com.fentenix.alpha.interfaces.bean.cashier.CashierPricing;
import com.fentenix.alpha.interfaces.callback.IPayResultCallback;
import com.fentenix.alpha.interfaces.callback.PayCallback;
import com.fentenix.alpha.interfaces.callback.QueryResultCallback;
import com.fentenix.alpha.interfaces.network.HttpReqTask;
import com.fentenix.alpha.interfaces.network.framwork.Response;
import com.fentenix.alpha.interfaces.network.protocol.request.PayOrderReq;
import com.fentenix.alpha.interfaces.network.protocol.response.ErrorRsp;
import com.fentenix.alpha.interfaces.network.protocol.response.PayOrderRsp;
import com.fentenix.alpha.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.alpha.interfaces.network.protocol.schemas.TransSchema;
import com.fentenix.alpha.interfaces.paycode.PaySdkCode;
import com.fentenix.alpha.interfaces.task.QueryPayResult;
import com.fentenix.alpha.network.IHttpReqTaskListener;
import com.fentenix.alpha.utils.PackageUtil;
import com.fentenix.alpha.utils.EventReporter;
import com.fentenix.alpha.utils.PayTypeUtil;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources.StringKey;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fields hold per-payment state that the inner callbacks share: the caller's result sink, the
 * web-stage callback, the current request and the last accepted order response.
 */
public class SdkMainPayHub {
    /**
     * Set only by onPreCallPayHub; when it is null, onPayResult drops the result but still resets
     * the singleton.
     */
    private IPayResultCallback payResultCallback;
    private static SdkMainPayHub instance;
    /**
     * Set by callWebPay and read by onWebPayCallback, so a web result only reaches a callback if
     * callWebPay ran first on this same hub.
     */
    private PayCallback payCallback;
    private final String logTag = SdkMainPayHub.class.getSimpleName();
    /**
     * Assigned only when an order response has retCode 0, so the 5513 branch and the 5512 dialog
     * see the previous accepted order or null.
     */
    private PayOrderRsp lastOrderRsp;
    /**
     * Set at the start of every startPay and reused by restartPay and by every event that reports
     * a paytype.
     */
    private PayOrderReq currentOrderReq;

    /**
     * Turns the outcome of the server-side order query into the final result code.
     */
    class PayOrderQuery implements QueryResultCallback {
        Activity activity;

        public PayOrderQuery(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(QueryRsp queryRsp) {
            LogUtil.info("", "---this is pay query succ---");
            LoadingDialog.dismiss();
            if (queryRsp != null) {
                String respSign = queryRsp.getAppRespSign();
                // A successful query passes the response's app signature with code 0, and only
                // then is the pay_success event sent.
                onPayResult(0, respSign, "");
                reportEvent("pay_success");
            } else {
                // A null response on the success path still ends the payment, with code 3 and no
                // message.
                onPayResult(3, "", "");
            }
        }

        @Override
        public void onCancelQuery() {
            // Unlike the other two outcomes, a cancelled query does not dismiss the loading dialog
            // here.
            onPayResult(3, "", "未查到支付结果");
            // 查询取消
        }

        @Override
        public void onFail(QueryRsp queryRsp) {
            LoadingDialog.dismiss();
            String errMsg = "";
            if (queryRsp != null) {
                // The account info and pay type list are pushed into CashierPricing only when the
                // failed response includes them.
                if (queryRsp.getAccountInfo() != null)
                    CashierPricing.getInstance().notifyAccountSchema(queryRsp.getAccountInfo());
                if (queryRsp.getPayTypesSchemaList() != null)
                    CashierPricing.getInstance().notifyPayTypeSchema(queryRsp.getPayTypesSchemaList());
                errMsg = queryRsp.getErrMsg();
                // 查询失败
                LogUtil.info(logTag, "支付失败onQueryPayResultFail(retCode:[" + PaySdkCode.getCode(queryRsp.getPayResult())
                        + "],errMsg:[" + queryRsp.getErrMsg() + "])");
                // Only a payResult of exactly "PAY_CANCEL" sends the cancel event; the caller
                // still gets code 3, not 2.
                if ("PAY_CANCEL".equals(queryRsp.getPayResult())) {
                    reportEvent("pay_cancel");
                }
            }
            onPayResult(3, "", errMsg);
        }
    }

    /**
     * Receives the channel outcome from the web stage and decides whether to finish at once or
     * confirm with a query.
     */
    class OrderPayCallback implements PayCallback {
        Activity activity;
        boolean needQuery;

        public OrderPayCallback(Activity activity, boolean needQuery) {
            this.activity = activity;
            this.needQuery = needQuery;
        }

        @Override
        public void onPaySuccess() {
            LogUtil.info(logTag, "---this is pay succ---");
            LoadingDialog.dismiss();
            // A channel success is not reported directly; it is confirmed by querying
            // lastOrderRsp, and queryOrder does nothing when that is null.
            queryOrder(activity, lastOrderRsp);
        }

        @Override
        public void onPayFail(String msg) {
            LogUtil.info(logTag, "---this is pay fail---");
            LoadingDialog.dismiss();
            onPayResult(3, "", msg);
            reportEvent("pay_fail");
        }

        @Override
        public void onPayCancel(int tpye) {
            LogUtil.info(logTag, "---this is pay cancel---");
            LoadingDialog.dismiss();
            // For pay types that PayTypeUtil.isWeChatPay accepts, a cancel is still checked by a
            // query, so a paid order can end with code 0. Other types end at once with code 2.
            if (PayTypeUtil.isWeChatPay(currentOrderReq.getPayType())) {
                queryOrder(activity, lastOrderRsp);
            } else {
                reportEvent("pay_cancel");
                onPayResult(2, "", "");
            }
        }

    }

    /**
     * Built lazily under the class lock; because onPayResult clears it, each new payment gets a
     * fresh hub with empty state.
     */
    public static synchronized SdkMainPayHub getInstance() {
        if (instance == null)
            instance = new SdkMainPayHub();
        return instance;
    }

    /**
     * Adds the paytype key only when the current request has a non-empty pay type, so events
     * before any request carry an empty map.
     */
    private void reportEvent(String eventName) {
        Map<String, String> maps = new HashMap<String, String>();
        String payType = currentPayType();
        if (!TextUtils.isEmpty(payType)) {
            maps.put("paytype", payType);
        }
        EventReporter.report(eventName, maps);
    }

    private String currentPayType() {
        return (currentOrderReq != null) ? currentOrderReq.getPayType() : "";
    }

    /**
     * Shows the loading dialog, keeps the callback for onWebPayCallback, and starts WebActivity
     * with the pay parameter as PARAM_URL and the whole order bean.
     */
    public void callWebPay(Activity activity, OrderBean orderBean, PayCallback callBack) {

        LoadingDialog.show(activity, "");
        payCallback = callBack;
        try {
            Intent webIntent = new Intent(activity, WebActivity.class);
            webIntent.putExtra("PARAM_URL", orderBean.getPayParam());
            webIntent.putExtra("PARAM_ORDER_BEAN", orderBean);
            activity.startActivity(webIntent);
        } catch (ActivityNotFoundException e) {
            // Thrown when WebActivity cannot be resolved; with OrderPayCallback this dismisses the
            // dialog and ends with code 3.
            callBack.onPayFail("请检测AndroidManifest清单文件");
        }
    }

    /**
     * Shown for order code 5512 as a dialog that cannot be cancelled. Confirm resubmits
     * currentOrderReq through restartPay. Cancel queries the last accepted order, or ends with
     * code 2 when there is none.
     */
    public void on512Call(final Activity activity, String errMsg) {
        AlertDialog ad = new AlertDialog.Builder(activity).setMessage(errMsg).setCancelable(false).setTitle("")
                .setPositiveButton(StringResources.getString(StringKey.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartPay(activity);
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }).setNegativeButton(StringResources.getString(StringKey.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (lastOrderRsp != null)
                            queryOrder(activity, lastOrderRsp);
                        else
                            onPayResult(2, "", "");
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }).create();
        ad.show();
    }

    /**
     * 支付前提条件
     */
    public boolean onOrderPre(Activity activity, String payType) {
        // Only two pay type families are checked, each by the installed package name; any other
        // pay type passes. On failure this method itself reports code 3, so callers just stop when
        // it returns false.
        boolean able = true;
        if (PayTypeUtil.isWeChatPay(payType)) {
            boolean preWx = PackageUtil.isInstalled(activity, "com.tencent.mm");
            if (!preWx) {
                onPayResult(3, "", "未安装微信客户端或版本过低");
                able = false;
            }
        } else if (PayTypeUtil.isQQPay(payType)) {
            boolean preQQ = PackageUtil.isInstalled(activity, "com.tencent.mobileqq");
            if (!preQQ) {
                onPayResult(3, "", "未安装QQ客户端或版本过低");
                able = false;
            }
        }
        return able;
    }

    /**
     * Code 0 is sent after a confirmed success, 2 on cancel, and 3 on any failure. Clearing the
     * static instance lets the next getInstance start clean, while inner callbacks that still hold
     * this object keep working on its fields.
     */
    public void onPayResult(int code, String respSign, String errMsg) {
        if (payResultCallback != null) {
            payResultCallback.onPayResult(code, respSign, errMsg);
        }
        instance = null;
    }

    /**
     * Entry point: initialises SdkEnvironment with the activity before anything else, and sets the
     * result callback before startPay, because startPay's pre-check may report a result at once.
     */
    public void onPreCallPayHub(final Activity activity, String payType, String extendParams,
                                IPayResultCallback callback) {
        SdkEnvironment.getInstance().init(activity);
        payResultCallback = callback;
        startPay(activity, payType, extendParams);
    }

    /**
     * Maps web result types to the channel callback: 0 succeeds, 2 cancels with -1, and 3 and 5
     * fail with fixed messages. Type 4 and any unknown type, for example 7, fail with an empty
     * message.
     */
    public void onWebPayCallback(int type) {
        if (payCallback != null) {
            if (type == 0) {
                payCallback.onPaySuccess();
            } else if (type == 2) {
                payCallback.onPayCancel(-1);
            } else if (type == 3) {
                payCallback.onPayFail("支付通道维护中，请使用其他方式支付");
            } else if (type == 4) {
                payCallback.onPayFail("");
            } else if (type == 5) {
                payCallback.onPayFail("未安装微信客户端或版本过低");
            } else {
                payCallback.onPayFail("");
            }
        }
    }

    public void queryOrder(Activity activity, PayOrderRsp orderRsp) {
        if (orderRsp != null) {
            // A null response is skipped silently, so no result is reported on this path.
            queryOrder(activity, orderRsp.TT, orderRsp.OT);
        }
    }

    /**
     * 查询订单
     */
    public void queryOrder(Activity activity, String TT, String OT) {
        // An empty or null TT is replaced by CashierPricing's current TT; OT is passed on
        // unchanged.
        queryPayOrder(activity, TextUtils.isEmpty(TT) ? CashierPricing.getInstance().getTT() : TT, OT);
    }

    /**
     * 查询订单
     */
    public void queryPayOrder(Activity activity, String TT, String OT) {
        // Each query uses a new QueryPayResult, and its outcome ends the flow through
        // PayOrderQuery.
        new QueryPayResult(activity).queryResult(TT, OT, new PayOrderQuery(activity));
    }

    public void restartPay(Activity activity) {
        startPay(activity, currentOrderReq);
    }

    public void startPay(Activity activity, PayOrderReq payOrderReq) {
        // Stored before the pre-check, so events and restartPay see this request even if the check
        // fails.
        this.currentOrderReq = payOrderReq;

        if (onOrderPre(activity, payOrderReq.getPayType()))
            submitOrder(activity, payOrderReq, new OrderPayCallback(activity, false));
    }

    public void startPay(Activity activity, String payType, String extendParam) {
        startPay(activity, new PayOrderReq(payType, extendParam));
    }

    private void submitOrder(final Activity activity, PayOrderReq payOrderReq, final PayCallback callBack) {
        if (payOrderReq != null) {
            // Starts with only the pay type and is filled with the response's pay parameter,
            // hidden flag and channel before callWebPay.
            final OrderBean orderBean = new OrderBean(payOrderReq.getPayType());
            LoadingDialog.show(activity, "");
            HttpReqTask.getInstance().orderPay(payOrderReq, new IHttpReqTaskListener() {

                @Override
                public void onPostExecute(JSONObject object) {
                    LogUtil.debug(logTag, "下单响应结果", object.toString());
                    LoadingDialog.dismiss();
                    // A response that cannot be decoded reaches the final else branch and fails
                    // through the callback with an empty message.
                    PayOrderRsp orderRsp = (PayOrderRsp) Response.decodeJson(PayOrderRsp.class, object);
                    if (orderRsp != null) {
                        int retCode = orderRsp.getmHeader().RetCode;
                        // 存版本号
                        if (orderRsp.clientCfg != null) {
                            SharedPreferences.Editor editor = activity.getSharedPreferences(
                                    "fentenix_config", activity.MODE_PRIVATE).edit();
                            editor.putString("config_version", orderRsp.clientCfg.cfgversion);
                            editor.commit();
                        }

                        // Sent for every decoded response, whatever retCode it has.
                        Map<String, String> maps = new HashMap<String, String>();
                        maps.put("paytype", currentPayType());
                        maps.put("code", String.valueOf(retCode));
                        EventReporter.report("pay_interface", maps);
                        if (retCode == 0) {
                            lastOrderRsp = orderRsp;
                            TransSchema ts = orderRsp.transSchema;
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("paytype", currentPayType());
                            if (ts != null) {
                                map.put("transid", ts.ID);
                                CashierPricing.getInstance().notifyTransSchema(ts);
                            }
                            map.put("orderid", orderRsp.ID);
                            map.put("code", String.valueOf(retCode));
                            EventReporter.report("subpay_show", map);

                            // An accepted order still needs a non-empty PayParam. Invoke "WEB" or
                            // an empty Invoke opens the web flow; any other Invoke value fails
                            // with an empty message.
                            if (!TextUtils.isEmpty(orderRsp.PayParam)) {
                                orderBean.setPayParam(orderRsp.PayParam);
                                orderBean.setHidden(orderRsp.isHidden);
                                orderBean.setPayOrderChannel(orderRsp.Channel);
                                if ("WEB".equals(orderRsp.Invoke) || "".equals(orderRsp.Invoke))
                                    callWebPay(activity, orderBean, callBack);
                                else if (callBack != null)
                                    callBack.onPayFail("");
                            } else {
                                if (callBack != null)
                                    callBack.onPayFail("支付通道维护中，请使用其他方式支付");
                            }
                        } else if (retCode == 5513) {
                            // Queries with the bean's TT, which queryOrder replaces with the
                            // cashier TT when empty, and the OT of the last accepted order, or ""
                            // when none.
                            String TT = orderBean.getTT();
                            String OT = (lastOrderRsp != null) ? lastOrderRsp.OT : "";
                            queryOrder(activity, TT, OT);
                        } else if (retCode == 5512) {
                            on512Call(activity, orderRsp.getmHeader().ErrMsg);
                        } else if (retCode == 5515) {
                            // Codes 5515, 5521, 6201 and any unlisted code are handled the same
                            // way: the header message is reported under "code" and the payment
                            // ends with code 3.
                            reportShowCode(orderRsp.getmHeader().ErrMsg);
                            onPayResult(3, "", orderRsp.getmHeader().ErrMsg);
                        } else if (retCode == 5521) {
                            reportShowCode(orderRsp.getmHeader().ErrMsg);
                            onPayResult(3, "", orderRsp.getmHeader().ErrMsg);
                        } else if (retCode == 6201) {
                            reportShowCode(orderRsp.getmHeader().ErrMsg);
                            onPayResult(3, "", orderRsp.getmHeader().ErrMsg);
                        } else {
                            reportShowCode(orderRsp.getmHeader().ErrMsg);
                            onPayResult(3, "", orderRsp.getmHeader().ErrMsg);
                        }
                    } else {
                        if (callBack != null)
                            callBack.onPayFail("");
                        reportShowCode("");
                        LogUtil.error(logTag, "orderRsp is null");
                    }
                }

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onError(JSONObject object) {
                    // A transport error ends the payment directly with code 3, bypassing the
                    // channel callback. The decoded error message is used only when it is
                    // non-empty.
                    LoadingDialog.dismiss();
                    LogUtil.error(logTag, "");
                    ErrorRsp error = (ErrorRsp) Response.decodeJson(ErrorRsp.class, object);
                    if (error != null && !TextUtils.isEmpty(error.getErrorMsg())) {
                        onPayResult(3, "", error.getErrorMsg());
                    } else {
                        onPayResult(3, "", "");
                    }
                }

                @Override
                public void dismissPD() {
                    LoadingDialog.dismiss();
                }

                // Puts the error message, not a numeric code, under the "code" key of the
                // subpay_show event.
                private void reportShowCode(String errMsg) {
                    Map<String, String> maps = new HashMap<String, String>();
                    maps.put("code", errMsg);
                    EventReporter.report("subpay_show", maps);
                }
            });
        }
    }
}
