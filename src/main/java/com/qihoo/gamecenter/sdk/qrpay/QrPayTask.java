/*
 * Shows a QR-code pay page. run stores the activity and intent in fields and installs an activity
 * control; onCreateControl builds the page and places the order in the background. The order's
 * answer stores orderId and draws the pay URL as a QR bitmap. The "已完成支付" button then queries the
 * order's state by that id. Back and a confirmed payment both end through sendResult, which
 * reports to the host callback at most once and always closes the activity. The later steps read
 * the fields, so run has to come first.
 */
package com.qihoo.gamecenter.sdk.qrpay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.task.AsyncCallbackRunner;
import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.order.PayOrderRepository;
import com.qihoo.gamecenter.sdk.pay.task.OrderResult;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;
import com.qihoo.gamecenter.sdk.pay.task.PayResponse;
import com.qihoo.gamecenter.sdk.pay.util.AppUtil;

/**
 * Pay for a game streamed from a cloud machine (1025, 1035, 1036 when the cloud-run marker file
 * is there), which cannot open a pay app: the order is placed as the cashier places it and its
 * pay URL shown as a QR code to scan with a phone. "已完成支付" asks the server; the host gets
 * the cashier's result: 0 paid, -1 closed unpaid.
 */
public class QrPayTask implements LayerLauncher.LayerTask {

    private Activity activity;
    private Intent intent;
    private String orderId;
    /**
     * Makes sure the host callback hears at most one result, even if back and a paid answer both
     * arrive.
     */
    private boolean resultSent;

    @Override
    public void run(ActivityHost host, Intent payIntent) {
        activity = (Activity) host;
        intent = payIntent;
        // When the caller gave no token, the signed-in account's token is filled in. The order
        // parameters and the order query both read it from the intent afterwards.
        if (TextUtils.isEmpty(intent.getStringExtra("access_token"))) {
            intent.putExtra("access_token", AccountHelper.getAccessToken());
        }
        ((ActivityCallback) activity).setActivityControl(new BaseActivityControl(host) {
            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                super.onCreateControl(savedInstanceState);
                showPage();
            }

            @Override
            public void onBackPressedControl() {
                // Back always reports -1. Only a query answer with code 0 reports 0.
                sendResult(-1);
            }
        });
    }

    private void showPage() {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(Color.WHITE);
        final TextView tip = new TextView(activity);
        tip.setText("正在生成订单...");
        final ImageView code = new ImageView(activity);
        // One value serves as both the view's size and the bitmap's pixel size, so the code is
        // drawn at exactly the view's own size.
        final int size = DimenUtil.dip2px(activity, 200);
        Button done = new Button(activity);
        done.setText("已完成支付");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryOrder();
            }
        });
        page.addView(tip);
        page.addView(code, new LinearLayout.LayoutParams(size, size));
        page.addView(done);
        activity.setContentView(page);
        new AsyncCallbackRunner<OrderResult>(new AsyncCallbackRunner.DataCallback<OrderResult>() {
            @Override
            public void onResult(int resultCode, String msg, OrderResult order) {
                // A non-zero result code, a missing order or a failed order leaves a message on
                // the page and no orderId, so the button does nothing.
                if (resultCode != 0 || order == null || !order.isSuccess()) {
                    tip.setText(order == null ? "网络连接失败，请重试" : order.getMessage());
                    return;
                }
                // orderId is set before drawing, so the button still works if drawing the code
                // fails.
                orderId = order.getOrderId();
                try {
                    code.setImageBitmap(draw(order.getPayUrl(), size));
                    tip.setText("请用手机扫码支付");
                } catch (WriterException e) {
                    tip.setText("二维码生成失败");
                }
            }
        }) {
            @Override
            protected OrderResult doRequest(String... params) throws Exception {
                // The order parameters are built from the pay intent, with isRecharge (false when
                // absent) passed along as a flag.
                return new OrderResult(PayRequest.post("/order/qr", AppUtil.buildPayParams(activity, intent,
                        intent.getBooleanExtra("isRecharge", false))));
            }
        }.execute();
    }

    private void queryOrder() {
        // Until an order exists, tapping the button has no effect.
        if (orderId == null) {
            return;
        }
        PayOrderRepository.queryPayResult(activity, AccountHelper.getQid(), orderId,
                intent.getStringExtra("access_token"), new PayOrderRepository.PayOrderQueryCallback() {
                    @Override
                    public void onResult(int code, String msg, PayResponse.PayResponseDetail detail) {
                        // Code 0 means paid and ends the page with result 0. Code 1 is a failed
                        // payment and any other code means not yet paid; in both cases the page
                        // stays open so the user can check again.
                        if (code == 0) {
                            sendResult(0);
                        } else if (code == 1) {
                            ToastUtil.show(activity, "支付失败");
                        } else {
                            ToastUtil.show(activity, "尚未完成支付");
                        }
                    }
                });
    }

    private void sendResult(int code) {
        if (!resultSent) {
            resultSent = true;
            ((ActivityCallback) activity).execCallback(AppUtil.buildCallbackResult(code));
        }
        // finish runs on every call, including after the result has already been sent.
        activity.finish();
    }

    private static Bitmap draw(String text, int size) throws WriterException {
        // The writer returns a size×size matrix of dark and light cells, scaled to the requested
        // size.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Pixels are stored row by row, so pixel (x, y) sits at y*size+x; with size 200, x
                // 3 and y 2 give index 403. Note that get takes x first.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 uses four bytes per pixel, so a 200-pixel code takes 160000 bytes.
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
