/*
 * Drives the cashier on ContainerActivity against StandInServer with the PayEndpoints and
 * QcoinEndpoints data. Function codes 1025, 1029 and 1036 open pay screens; tests click through
 * them and check the error_code in the JSON handed to the callback, along with the orders
 * PayEndpoints recorded by channel. setUp resets the billing data and stores account 2001 with
 * token tok-2001 in AccountHelper, which every test relies on. Amounts and balances are in
 * hundredths of a yuan: a balance of 1000 shows as 10.0元. Requests run on their own threads, so
 * waitFor pumps the main looper while a Condition is polled.
 */
package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.Screens;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;
import com.qihoo.safepay.keyboard.KeyboardView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.PayEndpoints;
import standin.QcoinEndpoints;
import standin.StandInServer;

/** The cashier's jobs on ContainerActivity against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * Started before each test and stopped after it.
     */
    private StandInServer server;
    private Context context;
    /**
     * The screen under test. openRechargeForShortBalance moves it to the recharge activity, so
     * content() then reads that one.
     */
    private ContainerActivity host;
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        // Resets the billing data before each test, so the empty-orders checks see only this
        // test's orders.
        PayEndpoints.reset();
        context = RuntimeEnvironment.getApplication();
        // init comes before the saves. The token is the one checked as access_token on the bank
        // order.
        AccountHelper.init(context);
        AccountHelper.saveQid(context, "2001");
        AccountHelper.saveToken("tok-2001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Common pay extras: amount 600 (6.00 yuan), product p1 and app order A1 for user 2001.
     * Callers change single extras, such as amount or screen_orientation, before opening.
     */
    private Intent payIntent(int functionCode) {
        Intent intent = new Intent();
        intent.putExtra("function_code", functionCode);
        intent.putExtra("screen_orientation", true);
        intent.putExtra("qihoo_user_id", "2001");
        intent.putExtra("amount", "600");
        intent.putExtra("product_name", "宝石");
        intent.putExtra("product_id", "p1");
        intent.putExtra("app_order_id", "A1");
        return intent;
    }

    @Test
    public void cashierPaysAnOrderWithABoundCard() throws Exception {
        PayEndpoints.addBoundCard("2001", new JSONObject().put("bind_id", "B1").put("card_id", "C1")
                .put("bank_name", "测试银行").put("card_type_name", "储蓄卡").put("card_tail", "1234")
                .put("mobile", "13800000000").put("bank_code", "TESTBANK"));
        host = Screens.open(1025, payIntent(1025), results);
        // The cashier is ready once a shown button reads 立即支付.
        waitFor(new Condition() {
            public boolean holds() {
                return button(content(), "立即支付") != null;
            }
        });
        button(content(), "立即支付").performClick();
        waitFor(new Condition() {
            public boolean holds() {
                // Waits for both the bank order and the dialog it brings up, which asks for the
                // SMS code.
                return order("bank") != null && ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        PayEndpoints.Order order = order("bank");
        // The order carries the token stored in setUp and the intent's amount.
        assertEquals("tok-2001", order.params.get("access_token"));
        assertEquals("600", order.params.get("pay_amount"));
        // The order is set paid before the code is entered; the result checked afterwards is
        // error_code 0.
        markPaid(order);
        Dialog sms = ShadowDialog.getLatestDialog();
        // The code is read from the order the endpoint recorded.
        find(sms.getWindow().getDecorView(), EditText.class).get(0).setText(order.smsCode);
        button(sms.getWindow().getDecorView(), "立即支付").performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return !results.isEmpty();
            }
        });
        assertEquals(0, new JSONObject(results.get(0)).getInt("error_code"));
    }

    @Test
    public void aCoinBalancePayPlacesTheOrderAndEndsAsTheServerAnswers() throws Exception {
        PayEndpoints.setBalance("2001", 1000);
        final APayContainer cashier = showCashier(payIntent(1025));
        // Clicks the coin item to pick the coin balance as the pay type.
        for (TextView item : find(cashier, TextView.class)) {
            if ("360币".contentEquals(item.getText())) {
                item.performClick();
            }
        }
        waitFor(new Condition() {
            public boolean holds() {
                // A balance of 1000 shows as 10.0元, which also shows the balance has arrived.
                return text(cashier, "10.0元");
            }
        });
        button(cashier, "立即支付").performClick();
        waitFor(new Condition() {
            public boolean holds() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && button(d.getWindow().getDecorView(), "确定") != null;
            }
        });
        // After the confirm dialog's 确定 button, the coin order holds pay_amount 600. The game gets
        // -2, the code that ONGOING maps to in payStatusesMapToTheGamesResultCodes.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("600", order("coin").params.get("pay_amount"));
        assertEquals(-2, new JSONObject(results.get(0)).getInt("error_code"));
    }

    /** A short balance hands on to the 1029 recharge: its recharge's result and its back answer the game. */
    @Test
    public void theRechargeForAShortBalanceAnswersTheGame() throws Exception {
        // A balance of 100 is less than the 2000 the helper asks for, so paying by coin hands on
        // to recharge 1029.
        PayEndpoints.setBalance("2001", 100);
        PrefsUtil.putInt(context, "pay_pwd_switch", 1);
        ContainerActivity recharge = openRechargeForShortBalance();
        // First round: backing out of the recharge answers the game with cancel, -1.
        recharge.onBackPressed();
        assertEquals(-1, new JSONObject(results.get(0)).getInt("error_code"));

        results.clear();
        recharge = openRechargeForShortBalance();
        // Second round: the window gains focus, and the 去充值 button is awaited before it is
        // clicked.
        recharge.onWindowFocusChanged(true);
        waitFor(new Condition() {
            public boolean holds() {
                return button(host.findViewById(android.R.id.content), "去充值") != null;
            }
        });
        button(host.findViewById(android.R.id.content), "去充值").performClick();
        Intent pay = shadowOf(recharge).getNextStartedActivity();
        // The pay screen it starts carries isRecharge true; built and backed out of, it also
        // answers -1.
        assertTrue(pay.getBooleanExtra("isRecharge", false));
        Robolectric.buildActivity(ContainerActivity.class, pay).setup().get().onBackPressed();
        assertEquals(-1, new JSONObject(results.get(0)).getInt("error_code"));
    }

    /**
     * Selects coin pay for an amount of 2000 against the shown balance of 1.0元, and expects the
     * pay click to start function 1029 at once. The recharge activity is built, made host and
     * returned.
     */
    private ContainerActivity openRechargeForShortBalance() throws Exception {
        Intent intent = payIntent(1025);
        intent.putExtra("amount", "2000");
        final APayContainer cashier = showCashier(intent);
        for (TextView item : find(cashier, TextView.class)) {
            if ("360币".contentEquals(item.getText())) {
                item.performClick();
            }
        }
        waitFor(new Condition() {
            public boolean holds() {
                return text(cashier, "1.0元");
            }
        });
        button(cashier, "立即支付").performClick();
        Intent recharge = shadowOf(host).getNextStartedActivity();
        assertEquals(1029, recharge.getIntExtra("function_code", 0));
        host = Robolectric.buildActivity(ContainerActivity.class, recharge).setup().get();
        return host;
    }

    @Test
    public void aPortraitCashierOpensWithItsPayButton() throws Exception {
        Intent intent = payIntent(1025);
        // screen_orientation false gives the portrait layout, whose pay button reads 下一步.
        intent.putExtra("screen_orientation", false);
        APayContainer cashier = showCashier(intent);
        assertTrue(button(cashier, "下一步") != null);
    }

    @Test
    public void closingTheCashierHandsBackCancel() throws Exception {
        APayContainer cashier = showCashier(payIntent(1025));
        host.onBackPressed();
        // Closing before paying answers -1 and places no order.
        assertEquals(-1, new JSONObject(results.get(0)).getInt("error_code"));
        assertTrue(PayEndpoints.orders().isEmpty());
    }

    @Test
    public void anInvalidCardNumberShowsTheErrorAndPlacesNoOrder() throws Exception {
        APayContainer cashier = showCashier(payIntent(1025));
        PayCardDetailInputor form = find(cashier, PayCardDetailInputor.class).get(0);
        // A number the form rejects: the expected error text appears in the content view, and no
        // order is placed.
        form.getCardNoEdit().setText("6222000000000001");
        find(cashier, CustButton.class).get(0).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return text(content(), "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u94f6\u884c\u5361\u53f7");
            }
        });
        // Gives any request 200 ms to arrive before checking that none made an order.
        Thread.sleep(200);
        assertTrue(PayEndpoints.orders().isEmpty());
    }

    @Test
    public void aNewValidCardIsBoundAndTheCashierGoesOnWithIt() throws Exception {
        APayContainer cashier = showCashier(payIntent(1025));
        PayCardDetailInputor form = find(cashier, PayCardDetailInputor.class).get(0);
        // An accepted number: the cashier shows its last four digits followed by ")", and the
        // form's current card holds the full number.
        form.getCardNoEdit().setText("6222000000000124");
        find(cashier, CustButton.class).get(0).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return text(content(), "0124)");
            }
        });
        assertEquals("6222000000000124", form.getCurrentCard().getCardNo());
    }

    @Test
    public void aCreditCardExpiringThisMonthPassesTheFormsCheck() throws Exception {
        APayContainer cashier = showCashier(payIntent(1025));
        final PayCardDetailInputor form = find(cashier, PayCardDetailInputor.class).get(0);
        form.getCardNoEdit().setText("4111111111111111");
        find(cashier, CustButton.class).get(0).performClick();
        // Waits for form state 1 before filling the fields, each matched by its exact hint text.
        waitFor(new Condition() {
            public boolean holds() {
                return form.getState() == 1;
            }
        });
        String[][] fields = {{"\u8bf7\u8f93\u5165\u6301\u5361\u4eba\u59d3\u540d", "张三"},
                {"\u8bf7\u8f93\u5165\u6301\u5361\u4eba\u8eab\u4efd\u8bc1", "11010519491231002X"},
                {"\u94f6\u884c\u9884\u7559\u624b\u673a\u53f7", "13800138000"},
                {"\u5361\u6709\u6548\u671f(0218)", new SimpleDateFormat("MMyy").format(new Date())},
                {"\u5361\u6821\u9a8c\u7801(124)", "123"}};
        for (String[] field : fields) {
            for (EditText edit : find(form, EditText.class)) {
                if (field[0].equals(String.valueOf(edit.getHint()))) {
                    edit.setText(field[1]);
                }
            }
        }
        // findInvalidField gives null when every field passes; otherwise the Pair's second element
        // becomes the assertion message.
        Pair invalid = form.findInvalidField();
        assertNull(invalid == null ? null : String.valueOf(invalid.second), invalid);
    }

    @Test
    public void weixinOnlyPayWithoutWeixinGivesTheNotInstalledMessage() throws Exception {
        // 1036 offers one pay type only. No app of that kind is installed in the test's package
        // manager, so the not-installed message is expected and no order is placed.
        host = Screens.open(1036, payIntent(1036), results);
        waitFor(new Condition() {
            public boolean holds() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && text(d.getWindow().getDecorView(), "未安装微信");
            }
        });
        assertTrue(PayEndpoints.orders().isEmpty());
    }

    /** handlePayResult's mapping of a pay status to the code the game gets. */
    @Test
    public void payStatusesMapToTheGamesResultCodes() throws Exception {
        // Parallel arrays: SUCCESS 0, ONGOING -2, FAILURE 1, TOKEN_INVALID 4010201, QT_INVALID
        // 4009911. They must stay the same length.
        PayDelegate.PayStatus[] statuses = {PayDelegate.PayStatus.SUCCESS, PayDelegate.PayStatus.ONGOING,
                PayDelegate.PayStatus.FAILURE, PayDelegate.PayStatus.TOKEN_INVALID, PayDelegate.PayStatus.QT_INVALID};
        int[] codes = {0, -2, 1, 4010201, 4009911};
        for (int i = 0; i < statuses.length; i++) {
            results.clear();
            APayContainer cashier = showCashier(payIntent(1025));
            // Each status goes to handlePayResult on a fresh cashier, and the code is read after
            // onCloseByUser closes it.
            cashier.handlePayResult(statuses[i], "O" + i, "");
            cashier.onCloseByUser();
            assertEquals(codes[i], new JSONObject(results.get(0)).getInt("error_code"));
        }
    }

    @Test
    public void cancellingThePayFloatHandsBackCancelNotSuccess() throws Exception {
        View floatView = showFloat().getWindow().getDecorView();
        for (TextView t : find(floatView, TextView.class)) {
            // × is the float's close control; closing it answers -1 and places no order.
            if ("×".contentEquals(t.getText())) {
                t.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, new JSONObject(results.get(0)).getInt("error_code"));
        assertTrue(PayEndpoints.orders().isEmpty());
    }

    /** The float asks the account's one pay password (here set at the Q-coin server) and places the order. */
    @Test
    public void thePayFloatAsksThePayPasswordAndPlacesTheOrder() throws Exception {
        // The pay password is set through QcoinEndpoints, and the float asks for it through a
        // KeyboardView in its dialog.
        QcoinEndpoints.giveMobilePassword("2001", "111111");
        PrefsUtil.putInt(context, "pay_pwd_switch", 1);
        button(showFloat().getWindow().getDecorView(), "立即支付").performClick();
        waitFor(new Condition() {
            public boolean holds() {
                return !find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), KeyboardView.class).isEmpty();
            }
        });
        // The password goes straight into the KeyboardView's text.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), KeyboardView.class).get(0).setText("111111");
        waitFor(new Condition() {
            public boolean holds() {
                // the order's answer is in once the float asks its SMS code
                List<PaySMSVerifyBox> box = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PaySMSVerifyBox.class);
                return order("bank") != null && !box.isEmpty() && box.get(0).isShown();
            }
        });
    }

    @Test
    public void changingThePayTypeClosesTheFloatOverTheCashier() throws Exception {
        Dialog floatDialog = showFloat();
        for (TextView t : find(floatDialog.getWindow().getDecorView(), TextView.class)) {
            // 更换 > changes the pay type: the float closes, and the cashier's APayContainer is in
            // the content view.
            if ("更换 >".contentEquals(t.getText())) {
                t.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!floatDialog.isShowing() && !find(content(), APayContainer.class).isEmpty());
    }

    /** The quick-pay float of a recharge paid with a bound card. */
    private Dialog showFloat() throws Exception {
        PayEndpoints.addBoundCard("2001", new JSONObject().put("bind_id", "B1").put("card_id", "C1")
                .put("bank_name", "测试银行").put("card_type_name", "储蓄卡").put("card_tail", "1234")
                .put("mobile", "13800000000").put("bank_code", "TESTBANK"));
        Intent intent = payIntent(1025);
        intent.putExtra("isRecharge", true);
        host = Screens.open(1025, intent, results);
        waitFor(new Condition() {
            public boolean holds() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && text(d.getWindow().getDecorView(), "360手机支付");
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Password-free Alipay ("daikou") is offered up to its limit, 60 yuan, and not above it. */
    @Test
    public void daikouIsOfferedUpToItsLimitOnly() throws Exception {
        // The installed package, together with a no_pwd_pay_array of ZFB_DAIKOU in the Pay_config
        // prefs, makes the password-free option available.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(context.getPackageManager()).installPackage(alipay);
        PrefsUtil.putString(context, "no_pwd_pay_array", "[\"ZFB_DAIKOU\"]", "Pay_config");
        // 6000 is at the limit and 6100 is above it. The first button text belongs to the
        // password-free option, and the second to paying in the app.
        String[] amounts = {"6000", "6100"};
        String[] buttons = {"确认开通并付款", "去支付宝付款"};
        for (int i = 0; i < amounts.length; i++) {
            String amount = amounts[i];
            Intent intent = payIntent(1025);
            intent.putExtra("amount", amount);
            APayContainer cashier = showCashier(intent);
            for (TextView item : find(cashier, TextView.class)) {
                if ("支付宝".contentEquals(item.getText())) {
                    item.performClick();
                    // Only the first matching item is clicked.
                    break;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(buttons[i], find(cashier, CustButton.class).get(0).getText().toString());
        }
    }

    private APayContainer showCashier(Intent intent) throws InterruptedException {
        // The function code comes from the intent's own extra, which payIntent sets. The method
        // waits until an APayContainer is in the content view.
        host = Screens.open(intent.getIntExtra("function_code", 0), intent, results);
        waitFor(new Condition() {
            public boolean holds() {
                return !find(content(), APayContainer.class).isEmpty();
            }
        });
        return find(content(), APayContainer.class).get(0);
    }

    /**
     * Matches a substring over every TextView, shown or not, so "0124)" finds the card label.
     */
    static boolean text(View root, String text) {
        for (TextView t : find(root, TextView.class)) {
            if (t.getText() != null && t.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first recorded order of the channel, or null while none exists, so it can be
     * polled.
     */
    private static PayEndpoints.Order order(String channel) {
        for (PayEndpoints.Order order : PayEndpoints.orders()) {
            if (order.channel.equals(channel)) {
                return order;
            }
        }
        return null;
    }

    private View content() {
        return host.findViewById(android.R.id.content);
    }

    /**
     * Matches exact text on shown buttons only, and returns null instead of failing so that
     * conditions can poll for it.
     */
    static Button button(View root, String text) {
        for (Button b : find(root, Button.class)) {
            if (text.contentEquals(b.getText()) && b.isShown()) {
                return b;
            }
        }
        return null;
    }

    /**
     * Same as in LoginJobsTest: at most 200 rounds of idle and a 25 ms sleep, then a last idle and
     * the assert.
     */
    static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.holds());
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Depth-first with the root first, so get(0) is the first match in tree order.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Only test code sets an order paid: the billing stand-in itself never does. */
    private static void markPaid(PayEndpoints.Order order) throws Exception {
        // Set through reflection on the private paid field; if the field is renamed,
        // getDeclaredField throws.
        java.lang.reflect.Field paid = PayEndpoints.Order.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.setBoolean(order, true);
    }
}
