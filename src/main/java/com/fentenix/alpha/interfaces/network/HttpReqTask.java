/*
 * Singleton that sends encrypted requests for order payment, payment reporting and order queries
 * to a payment server on a background AsyncTask, then hands the reply to an IHttpReqTaskListener.
 * Each public method wraps a module path, a request and a listener in a Param and starts a
 * YeepayTask. In that task, onPreExecute records whether the network is available. runRequest then
 * serializes the request, posts it with retries and domain fallback, and stores either the
 * response or an error JSON in the Param. deliverResult later calls the listener with that result.
 * The static domainIndex makes later requests start from whichever domain last worked.
 */
package com.fentenix.alpha.interfaces.network;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fentenix.alpha.SdkInitHelper;
import com.fentenix.alpha.log.LogUtil;
import com.fentenix.alpha.interfaces.Cryptor.RSAConfig;
import com.fentenix.alpha.interfaces.network.framwork.Request;
import com.fentenix.alpha.interfaces.network.protocol.request.PayOrderReq;
import com.fentenix.alpha.interfaces.network.protocol.request.PayReportReq;
import com.fentenix.alpha.interfaces.network.protocol.request.QueryReq;
import com.fentenix.alpha.network.IHttpReqTaskListener;
import com.fentenix.alpha.network.IpayHttpUtil;
import com.fentenix.alpha.utils.Base64Util;
import com.fentenix.alpha.utils.EventReporter;
import com.fentenix.alpha.utils.NetworkUtil;
import com.fentenix.alpha.utils.crypto.CryptoException;
import com.fentenix.alpha.utils.crypto.PayCryptor;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReqTask {

    private static final String tag = HttpReqTask.class.getSimpleName();
    /**
     * Created eagerly, so getInstance needs no lazy check.
     */
    private static HttpReqTask instance = new HttpReqTask();

    /**
     * Shared by all tasks. Incremented on each UnknownHostException and reset to the primary
     * domain once every domain has failed.
     */
    private static int domainIndex = 0;

    private HttpReqTask() {
    }

    /**
     * 创建网络不稳定的返回json,被调用方制定具体业务逻辑
     *
     * @return
     */
    private JSONObject createNetErrorJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // Code -2 means the device had no network when the task started, so nothing was sent.
            json.put("Code", -2);
            json.put("Msg", "网络连接失败，请检查网络(-2)");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 创建网络异常的返回json,被调用方制定具体业务逻辑
     *
     * @return
     */
    private static JSONObject createNetExceptionJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // Code -1 is stored when every attempt gave no usable reply, and it is also the
            // fallback when neither result field was set.
            json.put("Code", -1);
            json.put("Msg", "网络异常，请稍后重试(-1)");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static synchronized HttpReqTask getInstance() {
        return instance;
    }

    /**
     * 下单支付
     *
     * @param req
     * @param listener
     */
    public void orderPay(PayOrderReq req, IHttpReqTaskListener listener) {
        // AsyncTask.execute is called from the main thread, and the listener is later called on
        // that thread with the reply or an error JSON.
        new YeepayTask(new Param("/v4/dpay", req, listener)).execute();
    }

    /**
     * 支付上报
     *
     * @param req
     * @param listener
     */
    public void payReport(PayReportReq req, IHttpReqTaskListener listener) {
        new YeepayTask(new Param("/v4/pay_report", req, listener)).execute();
    }

    public void payReport(String dataJsonEnc) {
        // With a null listener the report is still sent, but deliverResult returns before any
        // callback.
        payReport(new PayReportReq("pay", dataJsonEnc), null);
    }

    /**
     * 订单状态查询
     *
     * @param req
     * @param listener
     */
    public void queryPay(QueryReq req, IHttpReqTaskListener listener) {
        new YeepayTask(new Param("/v4/qr", req, listener)).execute();
    }

    @SuppressLint("NewApi")
    class YeepayTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set on the calling thread in onPreExecute and read later in the background; it stays
         * false until then.
         */
        private boolean netConnected;
        private Param param;

        /**
         * Each task decodes the embedded public key and builds its own PayCryptor, which
         * sendRequest uses to encrypt requests and decrypt replies.
         */
        byte[] publicKey = Base64Util.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCT7QoWXDMIyns7BiubpsTuIgF9DafA44M8IJ12ZVs8hmlDwG+B4GHf+kQrInMBanUO59WpV8Bm6epZa/vDTuphReUYogH5Qv0bEzaqrO/laByTW92lOL2X4gRKaqy+E02kw2GVk3mn7ZBFvT27d/ybtZEFLr1zn+P+8cdOQ9CSWQIDAQAB");
        PayCryptor cryptor = new PayCryptor(29, publicKey);

        public YeepayTask(Param param) {
            this.param = param;
            this.netConnected = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Checked before the background work, so an offline device gets the -2 error without
            // any request being attempted.
            this.netConnected = NetworkUtil.isNetworkAvailable(SdkInitHelper.getInstance().getContext());
        }

        @Override
        protected Void doInBackground(Void... params) {
            return this.runRequest(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            this.deliverResult(result);
        }

        protected Void runRequest(Void... params) {

            LogUtil.info(tag, "网络状态netConnect = " + this.netConnected);
            if (!this.netConnected) {
                LogUtil.debug(tag, "--未联网--");
                // rspJson is cleared so that deliverResult takes the rspErr branch.
                this.param.rspJson = null;
                JSONObject netConnectedJson = HttpReqTask.this.createNetErrorJson();
                this.param.rspErr = netConnectedJson;
                return null;
            }

            /**
             * 请求失败时按配置的次数重试
             */
            boolean needRepeat=false;
            // repeatTimes counts extra attempts: with 2, up to three posts are made before the -1
            // error is stored.
            int repeatTimes = RSAConfig.instance().getRepeatTimes();
            do {
                try {
                    // needRepeat is reset at the top of each pass, so a thrown exception ends the
                    // loop after that pass.
                    needRepeat = false;
                    JSONObject rspJson = null;

                    // The request is serialized again on every attempt.
                    String sendMessage = this.param.req.execute();
                    String body = this.postWithFallback(this.param.module, sendMessage, true);
                    if (!TextUtils.isEmpty(body)) {
                        // A malformed body throws JSONException here. The generic catch reports it
                        // and ends the loop without a retry and without setting rspErr, so
                        // deliverResult falls back to the -1 error.
                        rspJson = new JSONObject(body);
                        // Any body with "Code" counts as delivered. A failed post returns null
                        // and consumes a retry.
                        if (rspJson != null && rspJson.has("Code")) {
                            this.param.rspJson = rspJson;
                            return null;
                        }
                    }

                    if (repeatTimes>0) {
                        needRepeat = true;
                        repeatTimes--;
                        // continue jumps to the while check, where needRepeat is true, so the loop
                        // posts again.
                        continue;
                    }

                    JSONObject netExceptionJson = HttpReqTask.createNetExceptionJson();
                    // Reached only once the retries have run out.
                    this.param.rspErr = netExceptionJson;
                } catch (CryptoException e) {
                    LogUtil.error(HttpReqTask.tag, e.toString());
                    Map<String, String> eventObj = new HashMap<String, String>();
                    eventObj.put("errorMsg", e.toString());
                    EventReporter.report("http_exception", eventObj);
                } catch (Exception e) {
                    EventReporter.report("http_exception");
                }
            } while (needRepeat);

            return null;
        }

        protected void deliverResult(Void result) {
            super.onPostExecute(result);
            if (this.param == null || this.param.listener == null) {
                return;
            }
            // A stored response takes priority over a stored error. When neither is set, the
            // listener still gets the -1 JSON, so any task with a listener produces exactly one
            // callback.
            if (this.param.rspJson != null) {
                this.param.listener.onPostExecute(this.param.rspJson);
                return;
            }
            if (this.param.rspErr != null) {
                this.param.listener.onError(this.param.rspErr);
                return;
            }
            this.param.rspJson = null;
            JSONObject exceptionJson = HttpReqTask.createNetExceptionJson();
            this.param.listener.onError(exceptionJson);
        }

        private String postWithFallback(String part, String data, boolean needEncyrpt) {
            String url = "";
            String resultJson = null;

            // 按当前域名索引选择主域名或备用域名
            switch (domainIndex) {
                case 0:
                    url = "https://ipay.pay.example" + part;
                    break;
                case 1:
                    url = "https://payment.pay.example" + part;
                    break;
                case 2:
                    url = "https://backup.pay.example" + part;
                    break;
                default:
                    url = "https://ipay.pay.example" + part;
                    break;
            }

            LogUtil.debug(HttpReqTask.tag, "请求参数:", data);
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(data)) {
                return null;
            }

            try {
                // The body is sent as UTF-8 bytes.
                resultJson = this.sendRequest(url, data.getBytes("UTF-8"), needEncyrpt);
            } catch (UnknownHostException e) {
                // 域名无法解析时切换到下一个备用域名重试
                domainIndex++;
                // Example: starting at 0, unresolved hosts move the index to 1 and then 2 through
                // recursion. A third failure makes it 3, which resets it to 0 and returns null, so
                // at most three hosts are tried per call. After a success the index stays where it
                // is for later requests.
                if (domainIndex > 2) {
                    LogUtil.info(HttpReqTask.tag, "~~~备用域名+备用IP都已经使用过仍然无法使用~~~~~");
                    domainIndex = 0;
                    HttpReqTask.logException(e);
                    return null;
                }
                resultJson = this.postWithFallback(part, data, needEncyrpt);
            } catch (Exception e) {
                HttpReqTask.logException(e);
                return null;
            }
            return resultJson;
        }

        private String sendRequest(String url, byte[] content, boolean needEncrypt)
                throws IOException {
            if (TextUtils.isEmpty(url) || content == null || content.length <= 0) {
                return null;
            }

            String data = null;
            if (needEncrypt) {
                //加密请求报文
                byte encrypted[] = this.cryptor.encrypt(content);
                byte[] httpResponse = IpayHttpUtil.sendPostRequestCallbackByte(url, encrypted, true);

                //解密返回报文
                byte decrypted[] = this.cryptor.decrypt(httpResponse);
                // The decrypted bytes are turned into text with the platform default charset,
                // while the request was encoded as UTF-8.
                data = new String(decrypted);
            } else {
                byte[] httpResponse = IpayHttpUtil.sendPostRequestCallbackByte(url, content, false);
                data = new String(httpResponse);
            }
            return data;
        }
    }

    /**
     * Mutable carrier shared between the background step and deliverResult: runRequest fills
     * rspJson or rspErr, and deliverResult reads them on the main thread.
     */
    static class Param {
        public String module;
        public Request req;
        public IHttpReqTaskListener listener;
        public JSONObject rspErr;
        public JSONObject rspJson;

        public Param(String module, Request req, IHttpReqTaskListener listener) {
            this.module = module;
            this.req = req;
            this.listener = listener;
        }
    }

    /**
     * Logs the full stack trace between separator lines and reports it as an http_exception event,
     * with the trace under msg.
     */
    private static void logException(Exception e) {
        LogUtil.error(HttpReqTask.tag, "==================================");
        StringWriter stringWriter = new StringWriter();
        e.printStackTrace(new PrintWriter(stringWriter, true));
        String exceptionMsg = stringWriter.toString();
        LogUtil.error(HttpReqTask.tag, "HttpConnection.doPost() Exception " + exceptionMsg);
        LogUtil.error(HttpReqTask.tag, "==================================");
        e.printStackTrace();
        Map<String, String> eventObj = new HashMap<String, String>();
        eventObj.put("msg", exceptionMsg);
        EventReporter.report("http_exception", eventObj);
    }

}
