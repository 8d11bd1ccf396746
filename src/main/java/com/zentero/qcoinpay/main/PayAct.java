/*
 * Runs a coin payment flow inside a host activity. On creation it reads a token and seckey from
 * the launching intent, shows the main pay page and asks the server for the order. It then checks
 * the MD5 signature of the returned record and, if the order lists the coin pay type, selects that
 * type. User actions come in through the PayViewCallback methods: set a password, request an SMS
 * code, reset the password, or buy. Each sends a request whose ResultCallback turns transport
 * status codes and server result codes into toasts, dialogs, page states, or a result intent that
 * ends the container. State shared across these paths includes createOrderInfo (the credentials
 * for every request), mOrderModel, the sub pages and two broadcast receivers, which are
 * unregistered before any exit. A one-shot signal strength listener stores the cell RSSI in
 * preferences and then restarts location collection.
 */
package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.zentero.framework.LogUtil;
import com.zentero.framework.MD5;
import com.zentero.framework.net.http.HttpRequest;
import com.zentero.framework.net.http.HttpRequest.ResultCallback;
import com.zentero.framework.storage.PrefsUtil;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinHttpRequest;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.callback.PayViewCallback;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.ErrorMessages.ErrorMessageKey;
import com.zentero.qcoinpay.config.Config;
import com.zentero.qcoinpay.json.models.CreateOrderInfo;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.payview.customview.AlertDialog2;
import com.zentero.qcoinpay.payview.page.MainPayPage;
import com.zentero.qcoinpay.payview.page.PassWordPage;
import com.zentero.qcoinpay.payview.page.PassWordResetPage;
import com.zentero.qcoinpay.request.PayRequest;
import com.zentero.qcoinpay.request.ResetPwdRequest;
import com.zentero.qcoinpay.request.SetPwdRequest;
import com.zentero.qcoinpay.request.SmsCodeRequest;
import com.zentero.qcoinpay.utils.DeviceInfoCollector;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.utils.PayUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAct implements ActView, PayViewCallback {

    /**
     * Log tag for most messages in this class; the SMS receiver uses its own logTag instead.
     */
    private static final String TAG = PayAct.class.getSimpleName();

    // 监听运营商信号
    TelephonyManager telephonyManager;
    /**
     * The listener and telephonyManager work as a pair: stopListenTelSignal sets telephonyManager
     * to null once listening stops, so later calls to it do nothing.
     */
    SignalStrengthListener phoneStateListener;

    /**
     * System action for an incoming SMS; it is both the filter action registered in
     * myRegitsterBroadcast and the action MessageReceivedManager compares against before parsing
     * PDUs.
     */
    public static final String RECEIVE_MESSAGE = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Host activity that owns this controller; every dialog, receiver registration, preference
     * write and setResult/finish call goes through it.
     */
    private QcoinActivity mContainer;
    private MainPayPage mPayMainPage;
    private Intent mIntent;
    // 存储用户密码输入界面
    private PassWordPage passWordPage;
    // 存储紫币重置密码支付页面
    private PassWordResetPage mPassWordResetPayPage;
    // 退出支付的提示弹框
    private AlertDialog2 exitDialog;
    // 错误提示弹框
    private AlertDialog2 errorDialog;
    /**
     * Holds the token and secKey taken from the intent; every request in this class is signed with
     * them, and vertifyGetOrderSign appends secKey to the string it hashes.
     */
    private CreateOrderInfo createOrderInfo;
    /**
     * Set only from the record's mer_trade_code after a "0000" pay result, right before
     * showResultPage sends it back to the caller.
     */
    private String mOderNum;
    /**
     * Filled by getOrderCallback only when the order query returns "0000". Later callbacks change
     * it (security question, mobile password flag) and push it back to qcoinPayView, and they
     * expect it to be non-null by then.
     */
    private OrderModel mOrderModel;
    // 用来收集当前所处环境的数据
    private DeviceInfoCollector mRiu;

    /**
     * Non-null exactly while the set-mobile-password result receiver is registered; the register
     * and unregister methods keep this true.
     */
    private SetResultReceiver mReceiver;

    /**
     * Only stores the host; all setup waits for onCreate, so no other method may run before it.
     */
    public PayAct(QcoinActivity activity) {
        this.mContainer = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView further down, because Android
        // rejects window feature requests once content has been added.
        mIntent = mContainer.getIntent();
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // getExtras() is expected to be non-null here; an intent with no extras would throw. A
        // path without a trailing separator gets one, so "/a/res" becomes "/a/res/". An empty
        // value leaves PayConfig.resDir unchanged.
        String res_dir = mIntent.getExtras().getString("basefolder_load");
        if (!TextUtils.isEmpty(res_dir)) {
            if (!res_dir.endsWith(File.separator)) {
                res_dir = res_dir + File.separator;
            }
            PayConfig.resDir = res_dir;
        }
        LogUtil.log(TAG, "onCreate() --> res dir = " + PayConfig.resDir);

        // Either value may be null if the extra is missing; it is passed on unchecked into
        // CreateOrderInfo and then into every signed request.
        String token = mIntent.getStringExtra("token");
        String seckey = mIntent.getStringExtra("seckey");
        // 第一步：进行在线创建订单并拉取订单信息
        createOrderInfo = new CreateOrderInfo(token, seckey);
        // 主支付界面
        mPayMainPage = new MainPayPage(mContainer, createOrderInfo, this);
        // The page must be built and attached before requestOrderInfo runs, because that method
        // calls mPayMainPage.showProgress.
        mContainer.setContentView(mPayMainPage.getRootFrame());

        // Location collection starts at once and is started again when the first signal reading
        // arrives.
        requestLocation();

        // 监听运营商信号
        phoneStateListener = new SignalStrengthListener();
        telephonyManager = (TelephonyManager) mContainer
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Registers for signal strength updates; SignalStrengthListener removes itself after the
        // first callback, so at most one reading is stored.
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // 拉去对应的订单信息
        requestOrderInfo(mContainer, createOrderInfo, getOrderCallback);

        // Clears the SMS receiver flag for this instance; myRegitsterBroadcast registers only
        // while it is false.
        isSMSReceiverReg = false;

    }

    /**
     * Creates mRiu lazily so repeated calls reuse one collector. Any exception from construction
     * or startLocation is logged and dropped, so a location failure never stops the payment flow.
     */
    private void requestLocation() {
        try {
            if (mRiu == null)
                mRiu = new DeviceInfoCollector(mContainer);
            mRiu.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a signal report into a positive magnitude and saves it once. For example, -85 dBm is
     * stored as 85. An unavailable reading (Integer.MAX_VALUE) becomes -1 and is stored as 1, and
     * a null report stores 0.
     */
    private class SignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            int RSSI = 0;
            if (signalStrength != null) {
                RSSI = signalStrength2Dbm(signalStrength);
                if (RSSI == Integer.MAX_VALUE) {
                    RSSI = -1;
                }
            }
            // Stores the absolute value, so the preference always holds a non-negative number.
            RSSI = Math.abs(RSSI);
            if (mContainer != null) {
                // Stops listening before writing, so later signal changes never overwrite the
                // first stored value.
                stopListenTelSignal();
                PrefsUtil.putInt(mContainer, "pre_cell_rssi", RSSI);
                requestLocation();
            }
        }
    }

    private void stopListenTelSignal() {
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }
    }

    /**
     * Tries the hidden getDbm first and returns any value other than -1 straight away. Otherwise,
     * on GSM it also tries TD-SCDMA and LTE readings and prefers LTE, then TD-SCDMA, then plain
     * GSM. On CDMA it chooses between the CDMA and EVDO readings. The locals start at -1, which
     * marks "no reading".
     */
    private int signalStrength2Dbm(SignalStrength signalStrength) {
        boolean isGsm = signalStrength.isGsm();
        int dbm = -1;
        int tdScdmaDbm = -1;
        int lteDbm = -1;
        try {
            // getDeclaredMethod finds only methods declared on the runtime class itself, not
            // inherited ones; if the lookup or invoke fails, the code falls through to the
            // per-technology readings below.
            Method m = signalStrength.getClass().getDeclaredMethod("getDbm");
            if (m != null) {
                dbm = (Integer) m.invoke(signalStrength);
                if (dbm != -1) {
                    return dbm;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The TD-SCDMA and LTE lookups run only for GSM-family reports; a failed lookup leaves the
        // value at -1.
        if (isGsm) {
            try {
                Method m = signalStrength.getClass().getDeclaredMethod(
                        "getTdScdmaDbm");
                if (m != null) {
                    tdScdmaDbm = (Integer) m.invoke(signalStrength);
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
            Method m = null;
            try {
                m = signalStrength.getClass().getDeclaredMethod("getLteDbm");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If getLteDbm is missing, the raw LTE strength is read instead and converted with the
            // same ASU formula used for GSM.
            if (m != null) {
                try {
                    lteDbm = (Integer) m.invoke(signalStrength);
                } catch (Exception e1) {
                    e1.getStackTrace();
                }
            } else {
                try {
                    Method m2 = signalStrength.getClass().getDeclaredMethod(
                            "getLteSignalStrength");
                    if (m2 != null) {
                        lteDbm = GsmSignalStrengthToDbm((Integer) m2
                                .invoke(signalStrength));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // These readings come from public SignalStrength methods, so they are available even when
        // every reflective lookup above failed.
        int cdmaDbm = signalStrength.getCdmaDbm();
        int gsmDbm = GsmSignalStrengthToDbm(signalStrength
                .getGsmSignalStrength());
        int evdoDbm = signalStrength.getEvdoDbm();
        if (isGsm) {
            // A value below -1 counts as a real dBm reading; -1 means the lookup or conversion
            // produced nothing. Example: lteDbm -1, tdScdmaDbm -1 and gsmDbm -73 give -73.
            if (lteDbm < -1) {
                dbm = lteDbm;
            } else if (tdScdmaDbm < -1) {
                dbm = tdScdmaDbm;
            } else {
                dbm = gsmDbm;
            }
        } else {
            // -120 is treated as "no signal" for one technology, so the other is used. When both
            // are real, the lower (weaker) one wins: cdma -95 and evdo -80 give -95.
            if (evdoDbm == -120) {
                dbm = cdmaDbm;
            } else if (cdmaDbm == -120) {
                dbm = evdoDbm;
            } else {
                dbm = (cdmaDbm < evdoDbm) ? cdmaDbm : evdoDbm;
            }
        }
        return dbm;
    }

    /**
     * Converts a GSM ASU value to dBm with dbm = asu*2 - 113. For example, 20 gives -73, 0 gives
     * -113 and 31 gives -51. 99 means unknown and, like -1, gives -1.
     */
    private int GsmSignalStrengthToDbm(int gsmSignalStrength) {
        int dbm = -1;
        if (gsmSignalStrength == 99) {
            gsmSignalStrength = -1;
        }
        if (gsmSignalStrength != -1) {
            dbm = gsmSignalStrength * 2 - 113;
        }
        return dbm;
    }

    /**
     * 判断是否支持紫币支付
     */
    private boolean ifSupportQcoin(String payType) {
        // A substring test, so a comma-joined list such as "X,MOBILE_QCOIN" passes, and so does
        // any type name that contains this text. Null or empty input gives false.
        if (!TextUtils.isEmpty(payType)
                && payType.contains("MOBILE_QCOIN")) {
            return true;
        }

        return false;
    }

    /**
     * 获取订单接口验签
     */
    private boolean vertifyGetOrderSign(HashMap paramMap) {

        // Rebuilds the signed string from the order record: entries are sorted by key, and each
        // entry except "sign" is joined as key=value with "&". The trailing "&" is dropped and
        // secKey is appended with no separator. The MD5 of that string must equal the record's
        // sign value. Example: {b=2, a=1, sign=S} hashes "a=1&b=2" followed by secKey.
        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(
                paramMap.entrySet());
        // Keys are ordered by String.compareTo, which compares char codes, so uppercase keys sort
        // before lowercase ones; the server must sign in the same order.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareEntries((Map.Entry) o1, (Map.Entry) o2);
            }

            public int compareEntries(Map.Entry entry, Map.Entry entry2) {
                return ((String) entry.getKey()).toString()
                        .compareTo((String) entry2.getKey());
            }
        });

        StringBuilder sb = new StringBuilder();
        String sign = "";
        Map.Entry<String, String> e = null;
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            e = (Map.Entry<String, String>) iterator.next();
            // The sign field is taken out of the hashed string; if the record has no sign key,
            // sign stays "" and the comparison fails.
            if ("sign".equals(e.getKey())) {
                sign = e.getValue();
            } else {
                sb.append(e.getKey()).append("=").append(e.getValue())
                        .append("&");
            }
        }

        // A trailing "&" exists only when at least one non-sign entry was appended; with none, the
        // hashed string is just secKey.
        if (sb.toString().endsWith("&")) {
            sb.deleteCharAt(sb.length() - 1);
        }

        sb.append(createOrderInfo.secKey);

        String calculateSign = MD5.getMD5(sb.toString());
        LogUtil.log(TAG, "sign=" + calculateSign + "order.sign=" + sign);
        // String.equals is case-sensitive, so the MD5 helper's hex case must match the server's.
        return calculateSign.equals(sign);

    }

    /**
     * Activity的生命周期
     */

    @Override
    public void onResume() {
        // Refreshes the coin view only when no progress spinner and no sub page cover the main
        // page; otherwise, or before the views exist, it does nothing.
        if (mPayMainPage != null && mPayMainPage.payTypeView != null &&
                mPayMainPage.payTypeView.qcoinPayView != null) {
            if (mPayMainPage.isProgressShowing() == false &&
                    mPayMainPage.hasSubPage() == false) {
                mPayMainPage.payTypeView.qcoinPayView.refresh(200);
            }
        } else {
            LogUtil.log(TAG, "onResume res not ready.");
        }
    }

    /**
     * Left empty; receivers and listeners stay registered while paused and are released in
     * onDestroy.
     */
    @Override
    public void onPause() {
    }

    /**
     * 关闭所有弹框
     */
    private void dismissDialog() {
        // Also clears the references, so the errorDialog check in onKeyDown treats a dismissed
        // dialog as gone.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Releases everything registered during the flow. Each unregister method checks its own
        // flag or reference first, so calling them when nothing is registered is harmless.
        dismissDialog();
        myUnRegisterBroadcast();
        unregistSetMobilePwdResultReceiver();
        stopListenTelSignal();
    }

    /**
     * 主界面关闭的时候调用
     */
    @Override
    public void onFinish() {
        // Closes dialogs and any spinner; receivers and the signal listener are left for
        // onDestroy.
        dismissDialog();
        if (mPayMainPage != null && mPayMainPage.isProgressShowing()) {
            mPayMainPage.dismissProgress();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Only logs when the object is collected.
        super.finalize();
        LogUtil.log(TAG, "finalize");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through a priority chain: a visible spinner swallows it, then an open
        // popup, the password page, the reset page, a showing error dialog, and a sub page are
        // each closed or blocked in turn. Next a finishable page ends with result 100, and
        // anything else asks for exit confirmation. Other keys return false.
        LogUtil.log(TAG, "Key Down!, keyCode = " + keyCode);
        boolean handled = false;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mPayMainPage != null && mPayMainPage.isProgressShowing()) {
                handled = true;
            } else if (mPayMainPage != null
                    && mPayMainPage.payTypeView != null
                    && mPayMainPage.payTypeView.qcoinPayView != null
                    && mPayMainPage.payTypeView.qcoinPayView.isPopupShown()) {
                mPayMainPage.payTypeView.qcoinPayView.hidePopup();
                handled = true;
            } else if (passWordPage != null && passWordPage.getView() != null
                    && passWordPage.getView().isShown()) {
                passWordPage.close();
                handled = true;
            } else if (mPassWordResetPayPage != null
                    && mPassWordResetPayPage.getView() != null
                    && mPassWordResetPayPage.getView().isShown()) {
                mPassWordResetPayPage.close();
                handled = true;
            } else if (errorDialog != null && errorDialog.isShowing()) {
                handled = true;
            } else if (mPayMainPage != null && mPayMainPage.hasSubPage()) {
                handled = true;
                mPayMainPage.closeSubPage();
            } else if (mPayMainPage != null && mPayMainPage.canFinish()) {
                handled = true;
                Intent data = new Intent();
                // pay_state is 700 when Config.bShowToast is "Y" and 800 otherwise;
                // showResultPage, showErrorDialog and showExitPop use the same rule. Here the
                // result code is 100, while the cancel and error exits use 200.
                if ("Y".equals(Config.bShowToast)) {
                    data.putExtra("pay_state", 700);
                } else {
                    data.putExtra("pay_state", 800);
                }
                mContainer.setResult(100, data);
                QcoinActivity.exitPay();

            } else {
                handled = true;
                showExitPop();
                return handled;
            }
        }

        return handled;
    }

    /**
     * 监听屏幕是横向还是纵向
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Assumes mPayMainPage and its payTypeView already exist; a configuration change before
        // onCreate finishes would throw here.
        String paytype = mPayMainPage.payTypeView.curPayType;
        if ("MOBILE_QCOIN".equals(paytype)) {
            mPayMainPage.payTypeView.qcoinPayView.relayout();

            if (mPassWordResetPayPage != null) {
                mPassWordResetPayPage.onConfigurationChanged(newConfig);
            }
        }

        // The main page always receives the new configuration, whatever the pay type.
        mPayMainPage.onConfigChanged(newConfig);
    }

    /**
     * 发送获取订单请求
     */
    public void requestOrderInfo(Activity paramActivity,
            CreateOrderInfo paramcOrderInfo, ResultCallback paramResultCallback) {
        // A LinkedHashMap keeps the insertion order token, ts, secure_url_paras, sign. sign is
        // computed after secure_url_paras is added, so the signature covers it. If
        // buildSecureString throws, the request still goes out, signed without that field.
        LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();

        // The timestamp is in milliseconds since the epoch.
        String curTime = String.valueOf(System.currentTimeMillis());
        tempMap.put("token", paramcOrderInfo.token);
        tempMap.put("ts", curTime);

        try {
            String scureString = PayUtils.buildSecureString(paramActivity,
                    tempMap, paramcOrderInfo.secKey);
            tempMap.put("secure_url_paras", scureString);
        } catch (Exception localException) {
            LogUtil.logError(TAG, "Exception", localException);
        }

        // The signature is computed over the map before "sign" is added, so sign never signs
        // itself.
        String sign = PayUtils.signMd5(tempMap, paramcOrderInfo.secKey);
        tempMap.put("sign", sign);

        // 显示正在加载
        mPayMainPage.showProgress();
        // 发起网络请求
        new HttpRequest().build(
                paramActivity,
                HttpRequest.HttpMethod.POST,
                ApiUrls.GET_ORDER_URL,
                tempMap,
                null,
                paramResultCallback,
                true,
                QcoinHttpRequest.CONNECT_TIMEOUT,
                QcoinHttpRequest.READ_TIMEOUT).execute();
    }

    /**
     * 获取订单信息的回调
     */
    private ResultCallback getOrderCallback = new ResultCallback() {

        @Override
        public void onResult(int paramInt, JSONObject paramJSONObject) {
            // Status codes: 1 means a response arrived; 2, 3, 4 and 5 are the transport failures,
            // each shown as an exit dialog; -1 is ignored apart from closing the spinner. Any
            // other status does nothing more.
            OrderModel orderModel = null;
            if (paramJSONObject != null) {
                LogUtil.log(TAG, "============================================= callback = "
                        + paramJSONObject.toString());
            }
            mPayMainPage.dismissProgress();
            if (paramInt == 2) {
                showErrorDialog(ErrorMessages.getMessage(ErrorMessageKey.net_io));

            } else if (paramInt == 3) {
                showErrorDialog(ErrorMessages
                        .getMessage(ErrorMessageKey.net_timeout));

            } else if (paramInt == 5) {
                showErrorDialog(ErrorMessages.getMessage(ErrorMessageKey.net_ex));

            } else if (paramInt == 4) {
                showErrorDialog(ErrorMessages
                        .getMessage(ErrorMessageKey.net_nullpointer));

            } else if (paramInt == -1) {
            } else if (paramInt == 1) {
                HashMap<String, String> paramMap = new HashMap<String, String>();
                String result_msg = null;

                if (paramJSONObject != null) {
                    LogUtil.log(TAG, "getOrderCallback "
                            + paramJSONObject.toString());
                    String result_code = null;
                    try {
                        // getString throws when the key is absent; result_msg is read after
                        // result_code, so a missing result_code leaves both null and leads to the
                        // pay_fail message.
                        result_code = paramJSONObject.getString("result_code");
                        result_msg = paramJSONObject.getString("result_msg");
                    } catch (JSONException e) {
                        LogUtil.logError(TAG, "JSONException", e);
                    }

                    if (result_code != null && "0000".equals(result_code)) {
                        try {
                            OrderModel model = new OrderModel();
                            JSONObject record = paramJSONObject
                                    .getJSONObject("record");
                            LogUtil.log("OrderModel", record.toString());
                            // Every record field is copied into both paramMap, which feeds
                            // signature verification, and the model, so both see the same key set.
                            Iterator<String> keys = record.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                String value = record.getString(key);
                                paramMap.put(key, value);
                                model.put(key, value);
                            }
                            // mOrderModel is set before the signature is checked, so it holds the
                            // record even when verification then fails and the exit dialog
                            // appears.
                            mOrderModel = model;
                            orderModel = model;
                        } catch (JSONException e) {
                            LogUtil.logError(TAG, "JSONException", e);
                        }
                    }
                }

                // Checks run in order: no model gives the server message (or pay_fail if that is
                // empty), then a signature mismatch, then coin support. Every failure uses the
                // one-argument showErrorDialog, which exits the flow.
                if (orderModel == null) {
                    String errorMessage = ErrorMessages
                            .getMessage(ErrorMessageKey.pay_fail);
                    showErrorDialog(result_msg == null || "".equals(result_msg)
                            ? errorMessage : result_msg);
                } else if (!vertifyGetOrderSign(paramMap)) {
                    showErrorDialog(ErrorMessages
                            .getMessage(ErrorMessageKey.dialog_vertify_failed));
                } else if (ifSupportQcoin(orderModel.payTypes)) {
                    mPayMainPage.setOrder(orderModel);
                    // Only a verified order that lists the coin type reaches the page and gets
                    // that type selected.
                    mPayMainPage.payTypeView.selectPayType("MOBILE_QCOIN");
                } else {
                    showErrorDialog(ErrorMessages
                            .getMessage(ErrorMessageKey.error_nosupport));
                }
            }
        }
    };

    /**
     * Returns result 100 with pay_state and the merchant order id, then finishes the container
     * directly instead of calling QcoinActivity.exitPay.
     */
    private void showResultPage(String orderId) {
        Intent data = new Intent();
        if ("Y".equals(Config.bShowToast)) {
            data.putExtra("pay_state", 700);
        } else {
            data.putExtra("pay_state", 800);
        }
        data.putExtra("pay_order_id", orderId);
        mContainer.setResult(100, data);
        mContainer.finish();

    }

    /**
     * Defaults to exitFlow = true, so the dialog's button ends the payment.
     */
    public void showErrorDialog(String message) {
        showErrorDialog(message, true);
    }

    /**
     * Builds a dialog that cannot be cancelled, so only its button closes it. With exitFlow it
     * unregisters both receivers, returns result 200 with pay_state and calls exitPay; without it,
     * it only closes the current sub page. errorDialog always points to the most recent dialog.
     */
    public void showErrorDialog(String message, final boolean exitFlow) {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(
                mContainer);
        builder.setMessage(message);
        builder.setPositiveButton(ErrorMessages.getMessage(ErrorMessageKey.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (exitFlow == true) {
                            myUnRegisterBroadcast();
                            unregistSetMobilePwdResultReceiver();

                            Intent data = new Intent();
                            if ("Y".equals(Config.bShowToast)) {
                                data.putExtra("pay_state", 700);
                            } else {
                                data.putExtra("pay_state", 800);
                            }
                            mContainer.setResult(200, data);
                            QcoinActivity.exitPay();
                        } else {
                            if (mPayMainPage != null) {
                                mPayMainPage.closeSubPage();
                            }
                        }
                    }
                });

        errorDialog = builder.create();
        errorDialog.setCancelable(false);
        errorDialog.show();
    }

    /**
     * 实现PayViewCallback接口里的函数
     */

    @Override
    public void showNewWindow(String paytype, String userBindphone,
            final View view) {
        // Builds a new password page on every call (the reset page, by contrast, is reused), shows
        // it full size as a sub page, and enables the passed view again. Other pay types are
        // ignored.
        if ("MOBILE_QCOIN".equals(paytype)) {
            passWordPage = new PassWordPage(this.mContainer, userBindphone, this);
            passWordPage.getView().setLayoutParams(
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
            mPayMainPage.showSubPage(passWordPage.getView());
            view.setEnabled(true);
        }

    }

    /**
     * 设置紫币支付密码
     */
    private String curQuestion = null;

    /**
     * curQuestion, declared just above, holds the question id from the latest clickSetPwd. On
     * "0000" this callback closes the password page and looks up the answer as QUESTIONS[id - 1],
     * so "2" selects QUESTIONS[1]; the id must therefore be a 1-based number. Transport errors
     * only toast, and the user stays on the page.
     */
    private ResultCallback setPwdCallback = new ResultCallback() {

        @Override
        public void onResult(int paramInt, JSONObject paramJSONObject) {
            mPayMainPage.dismissProgress();
            if (paramInt == 2) {
                ToastUtil.show(mContainer,
                        ErrorMessages.getMessage(ErrorMessageKey.net_io));

            } else if (paramInt == 3) {
                ToastUtil.show(mContainer,
                        ErrorMessages.getMessage(ErrorMessageKey.net_timeout));

            } else if (paramInt == 5) {
                ToastUtil.show(mContainer,
                        ErrorMessages.getMessage(ErrorMessageKey.net_ex));

            } else if (paramInt == 4) {
                ToastUtil.show(mContainer,
                        ErrorMessages.getMessage(ErrorMessageKey.net_nullpointer));

            } else if (paramInt == -1) {
            } else if (paramInt == 1) {
                if (paramJSONObject == null) {

                    ToastUtil.show(mContainer,
                            ErrorMessages.getMessage(ErrorMessageKey.msg_setpwd_failed));

                } else {
                    String result_code;
                    try {
                        result_code = paramJSONObject.getString("result_code");
                        if ("0000".equals(result_code)) {
                            ToastUtil
                                    .show(mContainer,
                                            ErrorMessages
                                                    .getMessage(ErrorMessageKey.msg_setpwd_success));
                            passWordPage.close();
                            String question = curQuestion;
                            String answer;
                            answer = SetPwdRequest.QUESTIONS[Integer
                                    .valueOf(question) - 1];
                            mOrderModel.setSecurityQuestion(question, answer);
                            mPayMainPage.payTypeView.qcoinPayView.updateOrder(mOrderModel);
                            // After the model is updated, qcoinPayView gets state 0 if a pay
                            // password now exists and state 4 otherwise.
                            if (mPayMainPage.payTypeView.hasPayPwd()) {
                                LogUtil.log("---", "normal");
                                mPayMainPage.payTypeView.qcoinPayView.setState(0);
                            } else {
                                LogUtil.log("---", "nomore");
                                mPayMainPage.payTypeView.qcoinPayView.setState(4);
                            }
                        } else {
                            // For a non-success code, the server's err_show_type decides how
                            // result_msg is shown, with toast ("1") as the default.
                            String err_show_type = paramJSONObject
                                    .optString("err_show_type");
                            String result_msg = paramJSONObject
                                    .getString("result_msg");
                            if (TextUtils.isEmpty(result_msg)) {
                                result_msg = ErrorMessages
                                        .getMessage(ErrorMessageKey.msg_setpwd_failed);
                            }
                            showErrorMsgByServer(err_show_type, "1", result_msg);
                        }
                    } catch (JSONException e) {

                        // A body missing result_code or result_msg ends here with the generic
                        // set-password failure toast.
                        ToastUtil
                                .show(mContainer,
                                        ErrorMessages
                                                .getMessage(ErrorMessageKey.msg_setpwd_failed));
                        LogUtil.logError(TAG, "JSONException", e);

                    }
                }
            }
        }
    };
    @Override
    public void clickSetPwd(String payPwd, String payPwdConfirm,
            String question, String answer) {
        // Hides the keyboard and shows the spinner that setPwdCallback closes when the response
        // arrives.
        PayUtils.hideKeyboard(mContainer);
        final SetPwdRequest request = new SetPwdRequest(mContainer,
                setPwdCallback);
        mPayMainPage.showProgress();
        HttpRequest.Task task = request.setPwd(payPwd,
                payPwdConfirm, question, answer,
                createOrderInfo.token, createOrderInfo.secKey);

        // curQuestion must be stored before execute so the callback can read it when the response
        // arrives.
        curQuestion = question;
        task.execute();
    }

    /**
     * 设置手机支付密码
     */
    @Override
    public void clickSetMobilePwd(String user_bindphone,
            String login_account, String qid, boolean whetherFromWap) {
        // The receiver is registered before the mobile password screen starts, so its result
        // broadcast cannot arrive unheard. "pay_is_caller" is passed as the caller tag and is also
        // the action suffix the receiver listens for.
        registSetMobilePwdResultReceiver();
        QcoinUtil.setMobilePwd(mContainer, qid,
                PayConfig.appId, PayConfig.sessionToken, false, "pay_is_caller", user_bindphone);
    }

    private void registSetMobilePwdResultReceiver() {
        if (mReceiver == null) {
            try {
                // The action is the package name with "pay_is_caller" appended directly, no
                // separator in between.
                String RECEIVER_ACTION = mContainer.getPackageName()
                        + "pay_is_caller";
                IntentFilter filter = new IntentFilter(RECEIVER_ACTION);
                mReceiver = new SetResultReceiver();
                // From Android 13 (API 33) the receiver is registered as not exported, so only
                // broadcasts from this app reach it; older versions use the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContainer.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    mContainer.registerReceiver(mReceiver, filter);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure mReceiver goes back to null, so the next call tries to register
                // again.
                mReceiver = null;
            }
        }
    }

    private class SetResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getExtras() is expected to be non-null. getInt returns 0 for a missing key, so a
            // broadcast without set_state hits the early return and the receiver stays registered.
            Bundle extras = intent.getExtras();
            int setState = extras.getInt("set_state");
            String pcErrorCode = extras.getString("pc_error_code");
            String ucErrorCode = extras.getString("uc_error_code");
            String errorMsg = extras.getString("error_msg");

            LogUtil.log(TAG, "SetResultReceiver setState " + setState);
            LogUtil.log(TAG, "SetResultReceiver pcErrorCode " + pcErrorCode);
            LogUtil.log(TAG, "SetResultReceiver ucErrorCode " + ucErrorCode);
            LogUtil.log(TAG, "SetResultReceiver errorMsg " + errorMsg);

            // State 0 returns before anything else, leaving the receiver in place for a later
            // broadcast.
            if (setState == 0) {
                return;
            }

            // 1008: 帐号不存在
            if ("1008".equals(pcErrorCode)) {
                showErrorDialog(
                        ErrorMessages
                                .getMessage(ErrorMessageKey.invalid_user), true);
            } else {
                if (setState == 0) {
                } else if (setState == 300) {
                    ToastUtil.show(mContainer, ErrorMessages.getMessage(ErrorMessageKey.set_mobile_pwd_succ_toast));
                    // State 300 marks the order as having a mobile password and sets qcoinPayView
                    // to state 1 when a pay password exists, or 4 when it does not.
                    mOrderModel.setHasMobilePwd("Y");
                    mPayMainPage.payTypeView.qcoinPayView.updateOrder(mOrderModel);
                    if (mPayMainPage.payTypeView.hasPayPwd()) {
                        LogUtil.log("---", "normal");
                        mPayMainPage.payTypeView.qcoinPayView.setState(1);
                    } else {
                        LogUtil.log("---", "nomore");
                        mPayMainPage.payTypeView.qcoinPayView.setState(4);
                    }
                } else if (setState == 400) {
                    ToastUtil.show(mContainer, ErrorMessages.getMessage(ErrorMessageKey.reset_mobile_pwd_succ_toast));
                } else if (setState == 500) {
                    ToastUtil.show(mContainer, ErrorMessages.getMessage(ErrorMessageKey.set_mobile_pwd_fail_toast));
                } else if (setState == 600) {
                    ToastUtil.show(mContainer, ErrorMessages.getMessage(ErrorMessageKey.reset_mobile_pwd_fail_toast));
                } else {
                    ToastUtil.show(mContainer, ErrorMessages.getMessage(ErrorMessageKey.set_mobile_pwd_unknown_toast));
                }
                // Every non-zero state except the "1008" branch unregisters here; that branch
                // leaves through the exit dialog, which unregisters the receiver itself.
                unregistSetMobilePwdResultReceiver();
            }
        }
    }

    private void unregistSetMobilePwdResultReceiver() {
        if (mReceiver != null) {
            try {
                // mReceiver is cleared only after unregisterReceiver succeeds; if it throws, the
                // reference is kept.
                mContainer.unregisterReceiver(mReceiver);
                mReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 用于从设置支付密码界面点击返回按钮返回
     */
    @Override
    public void goBack(String pageName, int resultCode) {
        // Only resultCode 200 does anything beyond hiding the keyboard. Leaving the reset page
        // also unregisters the SMS receiver when bindPhone is set, matching showNewWindow, which
        // registers it only when a bind phone is present. A null pageName throws.
        PayUtils.hideKeyboard(mContainer);
        if (pageName.equals(PassWordPage.class.getName())) {
            if (resultCode == 200) {
                mPayMainPage.backToMain();
            }
        }
        else if (pageName.equals(PassWordResetPage.class.getName())) {
            if (resultCode == 200) {
                mPayMainPage.backToMain();
                // 执行完支付请求之后，解注册广播
                if(!TextUtils.isEmpty(mOrderModel.bindPhone))
                	myUnRegisterBroadcast();
            }
        }
    }

    public void showErrorMsgByServer(String err_show_type, String msgId,
            String errorMsg) {

        // A non-empty err_show_type from the server replaces the caller's default. optString
        // returns "" for a missing key, so the default stands.
        if (!TextUtils.isEmpty(err_show_type))
            msgId = err_show_type;

        // msgId = 2 弹框，不退出
        if (msgId.equals("2")) {
            showErrorDialog(errorMsg, false);
        }
        // msgId = 3 弹框后退出支付
        else if (msgId.equals("3")) {
            showErrorDialog(errorMsg, true);
        }
        // msgId = 1 弹吐司
        else if (msgId.equals("1")) {
            ToastUtil.show(mContainer, errorMsg);
        }
    }

    /**
     * 重置密码按钮点击监听
     */
    @Override
    public void showNewWindow(String paytype, String userBindphone,
            String createOrderTime, String timeStamp, String merId,
            final View view) {
        // The reset page is built only once and then reused, so later calls keep the phone, time
        // and merchant values it was first built with. The SMS receiver is registered only when a
        // bind phone exists.
        if ("MOBILE_QCOIN_RESET".equals(paytype)) {

            if (mPassWordResetPayPage == null) {
                mPassWordResetPayPage = new PassWordResetPage(mContainer,
                        userBindphone, createOrderTime, timeStamp, merId, this);
                mPassWordResetPayPage.getView().setLayoutParams(
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
            }
            mPayMainPage.showSubPage(mPassWordResetPayPage.getView());

            if (!TextUtils.isEmpty(userBindphone)) {
                LogUtil.log(TAG, "showNewWindow user_bindphone is not empty.");
                myRegitsterBroadcast();
            }

            view.setEnabled(true);
        }
    }

    /**
     * Stays -1 until an SMS code response supplies smscodelen; it is then passed both to the reset
     * page and to code extraction from incoming messages.
     */
    private int mMessageLength = -1;

    /**
     * 请求短信接口回调
     */
    private ResultCallback requestSMSCode = new ResultCallback() {

        @Override
        public void onResult(int paramInt, JSONObject paramJSONObject) {
            // Every transport failure goes through handleRequestSMSCodeError; no spinner is
            // involved, because clickRequestSMSCode never shows one.
            if (paramInt == 2) {
                handleRequestSMSCodeError();

            } else if (paramInt == 3) {
                handleRequestSMSCodeError();

            } else if (paramInt == 5) {
                handleRequestSMSCodeError();

            } else if (paramInt == 4) {
                handleRequestSMSCodeError();

            } else if (paramInt == -1) {
            } else if (paramInt == 1) {
                if (paramJSONObject == null) {
                    handleRequestSMSCodeError();

                } else {

                    String result_code = null;
                    String result_msg = null;
                    String err_show_type = null;
                    try {
                        result_code = paramJSONObject.getString("result_code");
                        err_show_type = paramJSONObject
                                .optString("err_show_type");
                        result_msg = paramJSONObject.getString("result_msg");
                        // smscodelen is read last, so if it is missing, result_code, err_show_type
                        // and result_msg are already set when the exception fires, and
                        // mMessageLength keeps its earlier value.
                        int length = paramJSONObject.getInt("smscodelen");
                        mMessageLength = length;
                        LogUtil.log(TAG, "requestSMSCode, smscodelen is : "
                                + length);
                    } catch (JSONException e) {
                        LogUtil.logError(TAG, "JSONException", e);
                    }
                    LogUtil.log(TAG, "requestSMSCode json is : "
                            + paramJSONObject.toString());

                    if (result_msg == null || result_msg.equals("")) {
                        result_msg = ErrorMessages
                                .getMessage(ErrorMessageKey.request_sms_failed);
                    }

                    // Only "0000" counts as success; any other code, or a missing one, runs the
                    // failure handler.
                    if (result_code != null && "0000".equals(result_code)) {
                        LogUtil.log(TAG, "短信申请成功");
                        handleRequestSMSCodeSuccess();

                    } else {
                        handleRequestSMSCodeError();
                        // This can show a second message: the failure handler has already toasted,
                        // and with the default "1" the server text is toasted as well.
                        showErrorMsgByServer(err_show_type, "1", result_msg);
                    }
                }
            }
        }
    };
    /**
     * True only while mMessageReceivedManager is registered; both register and unregister check
     * it.
     */
    private boolean isSMSReceiverReg = false;

    /**
     * The toast always appears, but the reset page is updated only while it is on screen, so a
     * page the user has left keeps its earlier state.
     */
    private void handleRequestSMSCodeSuccess() {
        ToastUtil.show(mContainer, ErrorMessages
                .getMessage(ErrorMessageKey.request_sms_success));
        // 在回调接口中调用短信请求成功控件的改变的方法
        if (mPassWordResetPayPage != null
                && mPassWordResetPayPage.getView().isShown()) {
            mPassWordResetPayPage.onSmsRequestSuccess();
            mPassWordResetPayPage.setSmsCodeLength(mMessageLength);
        }
    }

    /**
     * Mirrors the success handler: the toast always appears, and only a visible reset page is told
     * the request failed.
     */
    private void handleRequestSMSCodeError() {
        ToastUtil.show(mContainer,
                ErrorMessages.getMessage(ErrorMessageKey.request_sms_failed));
        // 在回调接口中调用短信请求失败的方法
        if (mPassWordResetPayPage != null
                && mPassWordResetPayPage.getView().isShown()) {
            mPassWordResetPayPage.onSmsRequestFailed();
        }
    }

    /**
     * The toast appears even when the reset page is hidden; the code is filled in only when the
     * page is visible.
     */
    private void handleSMSCodeAutoInput(String message) {

        ToastUtil.show(mContainer,
                ErrorMessages.getMessage(ErrorMessageKey.sms_auto_input));

        // 自动填入短信验证码
        if (mPassWordResetPayPage != null
                && mPassWordResetPayPage.getView().isShown()) {
            mPassWordResetPayPage.fillSmsCode(message);
        }
    }

    /**
     * 点击获取短信回调
     */
    @Override
    public void clickRequestSMSCode(String paytype, String phoneToReceivePassword) {
        // Only the reset pay type sends a request. The page is put into its requesting state
        // before sending, and requestSMSCode later moves it to success or failure.
        if ("MOBILE_QCOIN_RESET".equals(paytype)) {
            if (mPassWordResetPayPage != null) {
                mPassWordResetPayPage.onSmsRequesting();
            }
            SmsCodeRequest smsCodeRequest = new SmsCodeRequest(mContainer,
                    requestSMSCode);
            smsCodeRequest.requestSmsCode(phoneToReceivePassword,
                    SmsCodeRequest.SmsCodeType.reset_qcoin_paypwd, createOrderInfo.token,
                    createOrderInfo.secKey).execute();

        }
    }

    /**
     * 点击确定按钮提交支付回调
     */
    @Override
    public void clickBuy(View view, String payType, String userBindphone, String payToken,
            String oderNum, boolean isPayAfterReset) {
        // Builds a new callback on every click. isPayAfterReset chooses between payAfterReset and
        // pay; both use the same callback and the same order credentials.
        if ("MOBILE_QCOIN".equals(payType)) {
            // 隐藏软键盘
            PayUtils.hideKeyboard(mContainer);

            ResultCallback resultCallbal = new ResultCallback() {
                @Override
                public void onResult(int paramInt, JSONObject paramJSONObject) {
                    String result_code;
                    String result_msg;
                    String orderNum = null;
                    mPayMainPage.dismissProgress();
                    // Same status mapping as the order query: transport errors exit through a
                    // dialog, -1 is ignored, and 1 is parsed below.
                    if (paramInt == 2) {
                        showErrorDialog(ErrorMessages.getMessage(ErrorMessageKey.net_io));

                    } else if (paramInt == 3) {
                        showErrorDialog(ErrorMessages
                                .getMessage(ErrorMessageKey.net_timeout));

                    } else if (paramInt == 5) {
                        showErrorDialog(ErrorMessages.getMessage(ErrorMessageKey.net_ex));

                    } else if (paramInt == 4) {
                        showErrorDialog(ErrorMessages
                                .getMessage(ErrorMessageKey.net_nullpointer));

                    } else if (paramInt == -1) {
                    } else if (paramInt == 1) {

                        result_code = null;
                        result_msg = null;

                        if (paramJSONObject != null) {
                            LogUtil.log(TAG, "clickBuy json is : "
                                    + paramJSONObject.toString());
                            // All fields are read in one try block, so if record or mer_trade_code
                            // is missing, result_code is already set; a "0000" result then reaches
                            // showResultPage with a null order id.
                            try {
                                result_code = paramJSONObject
                                        .getString("result_code");
                                result_msg = paramJSONObject
                                        .getString("result_msg");
                                // 获取订单号
                                JSONObject jsonObject = paramJSONObject
                                        .getJSONObject("record");
                                orderNum = jsonObject.getString("mer_trade_code");

                            } catch (Exception e) {
                                LogUtil.logError(TAG, "Exception", e);
                            }
                        }

                        String errorMessage = ErrorMessages
                                .getMessage(ErrorMessageKey.pay_fail);

                        if (result_msg == null || result_msg.equals("")) {
                            result_msg = errorMessage;
                        }

                        if (result_code != null) {
                            // "0000" finishes with the order id. "8805" turns off the pay button
                            // and shows a dialog that keeps the user in the flow. Any other code,
                            // or none, shows a dialog that exits.
                            if (result_code.equals("0000")) {
                                mOderNum = orderNum;
                                showResultPage(mOderNum);

                            } else if (result_code.equals("8805")) {
                                // Wrapped in a try block, so a missing view in the chain does not
                                // stop the dialog from showing.
                                try {
                                    mPayMainPage.payTypeView.qcoinPayView.setPayEnabled(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showErrorDialog(result_msg, false);

                            } else {
                                showErrorDialog(result_msg);

                            }
                        } else {
                            showErrorDialog(result_msg);

                        }
                    }
                }
            };

            // The spinner goes up just before execute, and the callback closes it as its first
            // step for every status.
            PayRequest payRequest = new PayRequest(mContainer, resultCallbal);

            // 显示等待框
            mPayMainPage.showProgress();
            (isPayAfterReset
                    ? payRequest.payAfterReset(payToken,
                            createOrderInfo.token, createOrderInfo.secKey)
                    : payRequest.pay(payToken,
                            createOrderInfo.token, createOrderInfo.secKey)).execute();
        }
    }

    /**
     * 退出支付界面提示框
     */
    @Override
    public void showExitPop() {
        // A confirmation dialog that cannot be cancelled. Confirming unregisters both receivers,
        // returns result 200 with pay_state and calls exitPay; cancelling only closes the dialog.
        AlertDialog2.Builder builder = new AlertDialog2.Builder(
                mContainer);
        builder.setMessage(ErrorMessages.getMessage(ErrorMessageKey.dialog_exit));
        builder.setPositiveButton(ErrorMessages.getMessage(ErrorMessageKey.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        myUnRegisterBroadcast();
                        unregistSetMobilePwdResultReceiver();

                        Intent data = new Intent();
                        if ("Y".equals(Config.bShowToast)) {
                            data.putExtra("pay_state", 700);
                        } else {
                            data.putExtra("pay_state", 800);
                        }
                        mContainer.setResult(200, data);
                        QcoinActivity.exitPay();
                    }
                });

        builder.setNegativeButton(ErrorMessages.getMessage(ErrorMessageKey.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        exitDialog = builder.create();
        exitDialog.setCancelable(false);
        exitDialog.show();
    }
    
    /**
     * 获取聚合支付的容器
     */
	@Override
	public ViewGroup getRootViewGroup() {
		// Returns the same frame that onCreate set as the content view; calling this before
		// onCreate would throw.
		return mPayMainPage.getRootFrame();
	}

    //---------------------------------BroadcastReceiver of SMS--------------------------------------------------

    public class MessageReceivedManager extends BroadcastReceiver {

        /**
         * Parses each PDU of an incoming SMS and looks for a code of length mMessageLength in each
         * message body. Every non-null code found is passed to handleSMSCodeAutoInput. Exceptions
         * and OutOfMemoryError are logged so a malformed message cannot crash the flow.
         */
        private String logTag = "MyReceivedManagerPWP";

        @Override
        public void onReceive(final Context context, final Intent intent) {

            try {
                LogUtil.log("TAG", "MessageReceivedManager onReceive");
                String strAction = intent.getAction();
                // getAction can be null, and the exception that follows is caught by the handler
                // below.
                if (strAction.equals(RECEIVE_MESSAGE)) {
                    Object[] pduData = (Object[]) intent.getExtras().get("pdus");

                    if (pduData != null && pduData.length > 0) {

                        LogUtil.log(logTag, "pdus.length is : " + pduData.length);
                        SmsMessage[] msgs = new SmsMessage[pduData.length];
                        for (int i = 0; i < pduData.length; i++) {
                            // The one-argument createFromPdu is used, with each PDU cast to
                            // byte[].
                            msgs[i] = SmsMessage
                                    .createFromPdu((byte[]) pduData[i]);
                        }

                        for (SmsMessage msg : msgs) {
                            String msgBody = msg.getMessageBody();
                            LogUtil.log(logTag, "get message content.");

                            String code = PayUtils.SmsFilter.extractSmsCode(context, msgBody, mMessageLength);

                            if (code != null) {
                                handleSMSCodeAutoInput(code);
                            }
                        }
                    }
                } else {
                    LogUtil.log(logTag, "not our message.");
                }

            } catch (Exception e) {
                LogUtil.logError(logTag, "Exception", e);
            } catch (OutOfMemoryError error) {
                LogUtil.log(logTag, "catch OutOfMemoryError");
            }

        }
    }

   private  MessageReceivedManager mMessageReceivedManager;

    /**
     * Creates the receiver lazily and registers it at most once; isSMSReceiverReg is set only
     * after registerReceiver succeeds, so a failed attempt can be retried.
     */
    public void myRegitsterBroadcast() {
        LogUtil.log(TAG, "enter myRegitsterBroadcast()");

        if (mMessageReceivedManager == null) {
            try {
                mMessageReceivedManager = new MessageReceivedManager();
            } catch (Exception e) {
                LogUtil.log(TAG, "new MessageReceivedManager failed.");
            }
        }

        if (mMessageReceivedManager != null && isSMSReceiverReg == false) {
            try {
                IntentFilter filter = new IntentFilter(RECEIVE_MESSAGE);
                mContainer.registerReceiver(mMessageReceivedManager, filter);
                isSMSReceiverReg = true;

                LogUtil.log(TAG, "register MessageReceivedManager success.");
            } catch (Exception e) {
                LogUtil.log(TAG, "register MessageReceivedManager failed.");
            }
        }
    }

    /**
     * Unregisters only if currently registered, then drops the instance so the next registration
     * creates a new one; on failure both the reference and the flag stay as they were.
     */
    public void myUnRegisterBroadcast() {

        LogUtil.log(TAG, "enter myUnRegisterBroadcast()");
        if (mMessageReceivedManager != null && isSMSReceiverReg == true) {
            try {
                mContainer.unregisterReceiver(mMessageReceivedManager);
                mMessageReceivedManager = null;
                isSMSReceiverReg = false;

                LogUtil.log(TAG, "unregister MessageReceivedManager success.");
            } catch (Exception e) {
                LogUtil.log(TAG, "unregister MessageReceivedManager failed.");
            }
        }
    }

    //----------------------------------重置密码的回调------------------------------------------------

    private ResultCallback resetPwdCallback = new ResultCallback() {

        @Override
        public void onResult(int paramInt, JSONObject paramJSONObject) {
            // Transport errors close the spinner and toast, keeping the user on the reset page.
            // Status -1 leaves the spinner as it is.
            if (paramInt == 2) {
                mPayMainPage.dismissProgress();
                ToastUtil.show(mContainer,
                        ErrorMessages.getMessage(ErrorMessageKey.net_io));

            } else if (paramInt == 3) {
                mPayMainPage.dismissProgress();
                ToastUtil.show(mContainer,
                        ErrorMessages.getMessage(ErrorMessageKey.net_timeout));

            } else if (paramInt == 5) {
                mPayMainPage.dismissProgress();
                ToastUtil.show(mContainer,
                        ErrorMessages.getMessage(ErrorMessageKey.net_ex));

            } else if (paramInt == 4) {
                mPayMainPage.dismissProgress();
                ToastUtil.show(mContainer,
                        ErrorMessages.getMessage(ErrorMessageKey.net_nullpointer));

            } else if (paramInt == -1) {
            } else if (paramInt == 1) {

                String result_code = null;
                String result_msg = null;
                String err_show_type = null;
                String errMsg = ErrorMessages
                        .getMessage(ErrorMessageKey.msg_setpwd_failed);

                if (paramJSONObject != null) {
                    LogUtil.log(TAG, "setPwdCallback, json is :"
                            + paramJSONObject.toString());
                    try {
                        result_code = paramJSONObject.getString("result_code");
                        err_show_type = paramJSONObject
                                .optString("err_show_type");
                        result_msg = paramJSONObject.getString("result_msg");
                    } catch (JSONException e) {
                        LogUtil.logError(TAG, "JSONException", e);
                    }

                } else {
                    // A null body restores the reset page input and toasts the generic
                    // set-password failure.
                    mPayMainPage.dismissProgress();
                    mPassWordResetPayPage.restoreInput();
                    showErrorMsgByServer(null, "1", errMsg);

                    return;
                }

                // showMsg is used only by the final else branch; the "600116" and "600124"
                // branches pass result_msg directly.
                String showMsg = !TextUtils.isEmpty(result_msg) ? result_msg : errMsg;

                if (result_code != null && "0000".equals(result_code)) {
                    LogUtil.log(TAG, "setPwdCallback, start pay.");
                    // On "0000" the spinner stays up; PayAfterResetPwd's callback closes it once
                    // the follow-up payment answers.
                    PayAfterResetPwd(mPassWordResetPayPage.getPayToken());
                } else if (result_code != null
                        && "600116".equals(result_code)) {
                    mPayMainPage.dismissProgress();
                    mPassWordResetPayPage.restoreInput();
                    showErrorMsgByServer(err_show_type, "1", result_msg);

                } else if (result_code != null
                        && "600124".equals(result_code)) {
                    mPayMainPage.dismissProgress();
                    mPassWordResetPayPage.restoreInput();
                    // "600124" defaults to "3", a dialog that exits, unless the server sends its
                    // own err_show_type.
                    showErrorMsgByServer(err_show_type, "3",
                            result_msg);

                } else {
                    mPayMainPage.dismissProgress();
                    mPassWordResetPayPage.restoreInput();
                    showErrorMsgByServer(err_show_type, "1", showMsg);

                }
            }
        }
    };

    /**
     * 点击重置密码并且支付回调
     */
    @Override
    public void clickResetPwd(String passwordToReset, String captcha) {
        // Both clickResetPwd overloads share resetPwdCallback, so a successful reset always goes
        // straight on to payment with the reset page's pay token.
        PayUtils.hideKeyboard(mContainer);
        // 把重置密码成功提取token 然后调用支付请求
        ResetPwdRequest request = new ResetPwdRequest(mContainer,
                resetPwdCallback);
        mPayMainPage.showProgress();
        request.resetPwd(captcha, passwordToReset,
                createOrderInfo.token, createOrderInfo.secKey).execute();

    }

    /**
     * 点击紫币支付页中的 重置密码
     */
    @Override
    public void clickResetPwd(String login_account,
            String captcha, String newpwd) {
        // Same chain as the other overload, but the reset is keyed by login account.
        PayUtils.hideKeyboard(mContainer);
        // 把重置密码成功提取token 然后调用支付请求
        ResetPwdRequest request = new ResetPwdRequest(mContainer,
                resetPwdCallback);
        mPayMainPage.showProgress();
        request.resetPwdByAccount(login_account, captcha, newpwd,
                createOrderInfo.token, createOrderInfo.secKey).execute();
    }

    /**
     * 重置密码成功后发起支付
     */
    private void PayAfterResetPwd(String paramString) {
        // Pays with the given token through pay, not payAfterReset. Result handling matches
        // clickBuy except "8805", which closes the reset page, sets qcoinPayView to state 0 or 4
        // depending on hasPayPwd, and returns early.
        PayRequest payRequest = new PayRequest(mContainer,
                new ResultCallback() {

            @Override
            public void onResult(int paramInt, JSONObject paramJSONObject) {

                String result_code;
                String result_msg;
                String orderNum = null;

                mPayMainPage.dismissProgress();
                if (paramInt == 2) {
                    showErrorDialog(ErrorMessages.getMessage(ErrorMessageKey.net_io));

                } else if (paramInt == 3) {
                    showErrorDialog(ErrorMessages.getMessage(ErrorMessageKey.net_timeout));

                } else if (paramInt == 5) {
                    showErrorDialog(ErrorMessages.getMessage(ErrorMessageKey.net_ex));

                } else if (paramInt == 4) {
                    showErrorDialog(ErrorMessages
                            .getMessage(ErrorMessageKey.net_nullpointer));

                } else if (paramInt == -1) {
                } else if (paramInt == 1) {

                    result_code = null;
                    result_msg = null;

                    if (paramJSONObject != null) {
                        LogUtil.log(TAG, "PayAfterResetPwd json is : "
                                + paramJSONObject.toString());
                        try {
                            result_code = paramJSONObject.getString("result_code");
                            result_msg = paramJSONObject.getString("result_msg");
                            // 获取订单号
                            JSONObject jsonObject = paramJSONObject
                                    .getJSONObject("record");
                            orderNum = jsonObject.getString("mer_trade_code");

                        } catch (Exception e) {
                            LogUtil.logError(TAG, "Exception", e);
                        }
                    }

                    String errorMessage = ErrorMessages
                            .getMessage(ErrorMessageKey.pay_fail);

                    if (result_msg == null || result_msg.equals("")) {
                        result_msg = errorMessage;
                    }

                    if (result_code != null) {
                        if (result_code.equals("0000")) {
                            mOderNum = orderNum;
                            showResultPage(mOderNum);

                        } else if (result_code.equals("8805")) {
                            showErrorDialog(result_msg, false);
                            // The reset page is closed right after the non-exit dialog appears, so
                            // the user is left on the coin pay view.
                            mPassWordResetPayPage.close();

                            if (mPayMainPage.payTypeView.hasPayPwd()) {
                                LogUtil.log("---", "haspaypwd");
                                mPayMainPage.payTypeView.qcoinPayView.setState(0);
                            } else {
                                LogUtil.log("---", "nomore");
                                mPayMainPage.payTypeView.qcoinPayView.setState(4);
                            }
                            return;
                        } else {
                            showErrorDialog(result_msg);

                        }
                    } else {
                        showErrorDialog(result_msg);

                    }
                }
                // Every path except the "8805" branch ends here, including transport errors and
                // status -1, so the page's input is restored.
                mPassWordResetPayPage.restoreInput();
            }
        });
        payRequest.pay(paramString, createOrderInfo.token,
                createOrderInfo.secKey).execute();
    }

    /**
     * 服务端返回的错误展示方式
     */
    public class ErrShowType {
        /**
         * Codes the server sends in err_show_type; they are the same literals showErrorMsgByServer
         * compares against.
         */
        public static final String TOAST = "1";
        public static final String DIALOG = "2";
        public static final String DIALOG_EXIT = "3";
    }

}
