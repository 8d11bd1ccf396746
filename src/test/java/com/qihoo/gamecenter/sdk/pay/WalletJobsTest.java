/*
 * Robolectric tests for the signed-in wallet, coupon, bound-card, phone-binding and pay-password
 * screens, each checked against a local StandInServer. Before each test a fresh server is started,
 * the endpoint helpers are reset, and account 3001 is saved through AccountHelper. Each test seeds
 * endpoint data, opens a screen by its function code through Screens.open, and assigns it to host.
 * It then drives views found by the recursive search helpers and polls the main looper with idle()
 * until text appears, an activity starts or host finishes. Finally it checks endpoint state or the
 * requests the server recorded.
 */
package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.Screens;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.pay.component.PayPopupCreditInfo;
import com.qihoo.gamecenter.sdk.pay.component.PopupMenuViewold;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.config.PayConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.LoginEndpoints;
import standin.PayEndpoints;
import standin.QcoinEndpoints;
import standin.StandInServer;
import standin.WalletEndpoints;

/** The wallet, payment management and a plugin's pay password, signed in. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * Created and started anew for every test and stopped after it; lastRequest reads the requests
     * it recorded.
     */
    private StandInServer server;
    private Context context;
    /**
     * Every view lookup through content(), waitFor and the finishing checks goes to this activity,
     * so a test must reassign it whenever it moves to another screen.
     */
    private ContainerActivity host;
    /**
     * Passed to every Screens.open; the phone-binding test reads its last entry as the JSON the
     * screen handed back.
     */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // The server is started before the endpoint helpers are reset and before any test seeds
        // them.
        server = new StandInServer().start();
        PayEndpoints.reset();
        WalletEndpoints.reset();
        context = RuntimeEnvironment.getApplication();
        // Qid 3001 and these cookies are the account most seeding calls key on; the phone test
        // later expects PayConfig.qCookie to be "u3001", the value after "Q=" in the first cookie.
        AccountHelper.init(context);
        AccountHelper.saveQid(context, "3001");
        AccountHelper.saveToken("tok-3001");
        AccountHelper.saveCookies(new String[]{"Q=u3001", "T=s3001"});
    }

    @After
    public void tearDown() {
        // Stopping here lets the next setUp start its own server.
        server.stop();
    }

    @Test
    public void theWalletShowsTheCoinBalanceTheServerHolds() throws Exception {
        // A balance of 1200 is expected to appear as "12个", one hundredth of the stored value.
        PayEndpoints.setBalance("3001", 1200);
        showCoinWindow(1030);
        assertNotNull(waitFor("12个"));
    }

    @Test
    public void aRechargeOfTheDrawnPackAsksForThatCountOnceThePasswordIsSet() throws Exception {
        // With the pack list "20#60#120", the first pack, 20, is expected to be drawn: product
        // name "20个360币" and amount "2000", which is 20 × 100.
        PrefsUtil.putString(context, "qihubinums", "20#60#120", "Pay_config");
        showCoinWindow(1029);
        waitFor("去充值").performClick();
        // With no pay password switch saved yet, the recharge click must first start a screen for
        // a result, coded 1034.
        Intent setPwd = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(1034, setPwd.getIntExtra("function_code", 0));
        // The switch is saved before the result is delivered, because the pay screen (1025) is
        // expected to start only once that result arrives.
        PrefsUtil.putInt(host, "pay_pwd_switch", 1);
        shadowOf(host).receiveResult(setPwd, Activity.RESULT_OK, new Intent());
        Intent pay = shadowOf(host).getNextStartedActivity();
        assertEquals(1025, pay.getIntExtra("function_code", 0));
        assertEquals("20个360币", pay.getStringExtra("product_name"));
        assertEquals("2000", pay.getStringExtra("amount"));
        assertTrue(pay.getBooleanExtra("isRecharge", false));
    }

    @Test
    public void theCouponsListedAreTheUsersAndThePickerHandsTheChosenOneBack() throws Exception {
        // Amount 500 and limit 3000 are expected to read "5元券  满30元可用" (each divided by 100),
        // while the picker hands back the raw values as strings.
        PayEndpoints.addCoupon("3001", "c-7", 500, 3000);
        host = Screens.open(1031, new Intent(), results);
        assertNotNull(waitFor("5元券  满30元可用"));

        ContainerActivity picker = Screens.open(1032, new Intent(), results);
        // host is reassigned so that waitFor searches the picker's content, not the list's.
        host = picker;
        waitFor("5元券  满30元可用").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals("c-7", chosen.getStringExtra("coupon_id"));
        assertEquals("500", chosen.getStringExtra("coupon_amount"));
        assertEquals("3000", chosen.getStringExtra("coupon_limit"));
    }

    @Test
    public void paymentManagementShowsTheBoundCardAndUnbindsItAtTheServer() throws Exception {
        // A single limit of 300000 is expected to be shown as "3000元".
        PayEndpoints.addBoundCard("3001", new JSONObject().put("card_id", "k-1").put("card_type", "DEBIT")
                .put("bank_name", "测试银行").put("card_type_name", "储蓄卡").put("card_tail", "4321")
                .put("single_limit", 300000).put("monthly_limit", 500000));
        openBoundCard();
        assertNotNull(waitFor("3000元"));
        waitFor("解除绑定").performClick();
        assertNotNull(waitFor("暂无绑定的银行卡"));
        // A direct post to /card/list confirms that the unbind reached the server and not only the
        // screen.
        assertEquals(0, post("/card/list", "qid", "3001").getJSONArray("data").length());
    }

    @Test
    public void thePhoneItemBindsAPhoneBySmsAndHandsTheBindBack() throws Exception {
        // A newly registered account replaces qid 3001 and gets a real sign-in token, but the
        // cookies saved in setUp stay in place.
        LoginEndpoints.User user = LoginEndpoints.addAccount("binder", "pw123456");
        AccountHelper.saveQid(context, user.qid);
        AccountHelper.saveToken(LoginEndpoints.signIn(user));
        host = Screens.open(1028, new Intent(), results);
        findTagged(content(), "phone").performClick();
        Intent bind = null;
        // Up to 200 rounds of idle(); bind stays null if the phone item never starts an activity.
        for (int i = 0; i < 200 && (bind = shadowOf(host).getNextStartedActivity()) == null; i++) {
            idle();
        }
        assertEquals("u3001", PayConfig.qCookie);
        // Robolectric only records started intents, so the SMS page is built by hand from the
        // recorded one.
        Activity sms = Robolectric.buildActivity(QcoinActivity.class, bind).setup().get();
        // Tree order puts the phone field first and the code field second.
        List<EditText> fields = all(sms.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
        fields.get(0).setText("13900139000");
        ((Button) findText(sms.getWindow().getDecorView(), "获取验证码")).performClick();
        // The code is read back from QcoinEndpoints once it has been issued for this number, then
        // typed in.
        for (int i = 0; i < 200 && QcoinEndpoints.smsCode("13900139000") == null; i++) {
            idle();
        }
        fields.get(1).setText(QcoinEndpoints.smsCode("13900139000"));
        ((Button) findText(sms.getWindow().getDecorView(), "提交")).performClick();
        for (int i = 0; i < 200 && !host.isFinishing(); i++) {
            // Each round also moves the main looper's clock by 100 ms, so delayed posts run before
            // the finishing check.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            idle();
        }
        assertEquals("13900139000", QcoinEndpoints.boundPhone(user.qid));
        // The whole handed-back string must match exactly, including field order.
        assertEquals("{\"errno\":0,\"bind_type\":\"phone\"}", results.get(results.size() - 1));
    }

    @Test
    public void theSecurityLimitShowsTheUsersAndSavesTheChosenOne() throws Exception {
        // The card carries no limit fields, yet "200元" is expected to show.
        PayEndpoints.addBoundCard("3001", new JSONObject().put("card_id", "k-2").put("card_type", "CREDIT"));
        openBoundCard();
        assertNotNull(waitFor("200元"));
        PayPopupCreditInfo popup = find(content(), PayPopupCreditInfo.class);
        // Selecting index 2 (the third entry) and saving is expected to store 50000 for the user,
        // so the loop polls until creditLimit reaches it.
        popup.setSelection(2);
        waitFor("保存安全额度").performClick();
        for (int i = 0; i < 100 && WalletEndpoints.creditLimit("3001") != 50000L; i++) {
            idle();
        }
        assertEquals(50000L, WalletEndpoints.creditLimit("3001"));
    }

    /** The password set in 1034's window is the account's one mobile pay password, which 1037 asks. */
    @Test
    public void aPluginsPayPasswordIsCheckedAtTheServerAndTheScreenCloses() throws Exception {
        showCoinWindow(1034);
        waitFor("设置手机支付密码").performClick();
        View setter = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Every field in the dialog gets the same six digits, so the entry and its confirmation
        // agree.
        for (EditText field : all(setter, EditText.class, new ArrayList<EditText>())) {
            field.setText("135792");
        }
        findText(setter, "确定").performClick();
        for (int i = 0; i < 100 && !host.isFinishing(); i++) {
            idle();
        }
        assertEquals("135792", QcoinEndpoints.mobilePassword("3001"));
        host = Screens.open(1037, new Intent(), results);
        // Typing the password into the KeyboardView is expected to send it at once; no button is
        // pressed.
        find(content(), KeyboardView.class).setText("135792");
        for (int i = 0; i < 100 && !host.isFinishing(); i++) {
            idle();
        }
        assertTrue(host.isFinishing());
        // The request must carry action "mixpay" and the typed password as phonepwd.
        StandInServer.Request token = lastRequest("/mobile/gettoken");
        assertEquals("mixpay", token.params().get("action"));
        assertEquals("135792", token.params().get("phonepwd"));
    }

    /** A password set only through 手机密码管理 (MimaManAct's pages) is asked at the cashier for a bound card. */
    @Test
    public void aPasswordSetInMobilePasswordManagementIsAskedAtTheCashier() throws Exception {
        // The card's mobile matches the number used for the SMS step below.
        PayEndpoints.addBoundCard("3001", new JSONObject().put("bind_id", "B1").put("card_id", "k-3")
                .put("bank_name", "测试银行").put("card_tail", "1234").put("mobile", "13800000000")
                .put("bank_code", "TESTBANK"));
        host = Screens.open(1028, new Intent(), results);
        findTagged(find(content(), PopupMenuViewold.class), "paypwd").performClick();
        waitFor("手机密码管理").performClick();
        // Each QcoinActivity page in this chain is built from the intent that the page before it
        // started.
        Activity man = next(host);
        findText(man.getWindow().getDecorView(), "设置手机支付密码").performClick();
        Activity sms = next(man);
        all(sms.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText("13800000000");
        findText(sms.getWindow().getDecorView(), "获取验证码").performClick();
        for (int i = 0; i < 100 && QcoinEndpoints.smsCode("13800000000") == null; i++) {
            idle();
        }
        all(sms.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(1)
                .setText(QcoinEndpoints.smsCode("13800000000"));
        findText(sms.getWindow().getDecorView(), "提交").performClick();
        // The first next(sms) consumes the first intent sms started; the second call then waits
        // for another start recorded on sms and builds the confirmation page.
        all(next(sms).getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText("111111");
        Activity confirm = next(sms);
        all(confirm.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText("111111");
        // The manager page showing "修改手机支付密码" means the password now exists. The loop advances the
        // clock and sleeps instead of calling idle().
        for (int i = 0; i < 100 && findText(man.getWindow().getDecorView(), "修改手机支付密码") == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        // Back is sent to the manager page before the cashier opens.
        man.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();

        Intent pay = new Intent().putExtra("screen_orientation", true).putExtra("qihoo_user_id", "3001")
                .putExtra("amount", "600").putExtra("product_name", "宝石").putExtra("app_order_id", "A1");
        host = Screens.open(1025, pay, results);
        waitFor("立即支付").performClick();
        // The loop ends once the latest dialog contains a KeyboardView.
        for (int i = 0; i < 100 && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), KeyboardView.class) == null; i++) {
            idle();
        }
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A wrong password, 222222, is entered first. No order may exist after "重试" is clicked,
        // and the correct 111111 must then create one with channel "bank".
        find(dialog, KeyboardView.class).setText("222222");
        for (int i = 0; i < 100 && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重试") == null; i++) {
            idle();
        }
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重试").performClick();
        assertTrue(PayEndpoints.orders().isEmpty());
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), KeyboardView.class).setText("111111");
        for (int i = 0; i < 100 && PayEndpoints.orders().isEmpty(); i++) {
            idle();
        }
        assertEquals("bank", PayEndpoints.orders().get(0).channel);
    }

    /** The QcoinActivity page that the activity started last, shown once it is started. */
    private Activity next(Activity from) throws InterruptedException {
        // peek leaves the intent in place for the loop's test; get then removes it, so a later
        // call on the same activity waits for a further start.
        for (int i = 0; i < 100 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            idle();
        }
        return Robolectric.buildActivity(QcoinActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void closingThePayPasswordScreenAsksNothing() throws Exception {
        host = Screens.open(1037, new Intent(), results);
        // The first ImageView in tree order closes the screen, and no gettoken request may follow.
        find(content(), ImageView.class).performClick();
        assertTrue(host.isFinishing());
        assertNull(lastRequest("/mobile/gettoken"));
    }

    @Test
    public void theDiscountShowsTenthsUnlessAMultipleOfTen() throws Exception {
        // Server time falls inside the activity window. Rules map counts 1–10 to 55 and 11–100 to
        // 80: 55 is expected as "5.5折", and picking "50个" falls in 11–100, so 80 shows as "8折"
        // with no tenth.
        WalletEndpoints.givePayInfo(new JSONObject().put("server_time", "2026-06-01 12:00:00")
                .put("start_time", "2026-06-01 00:00:00").put("end_time", "2026-06-02 00:00:00")
                .put("activity_type", "1")
                .put("discount_rules", new JSONArray()
                        .put(new JSONObject().put("min", 1).put("max", 10).put("discount", 55))
                        .put(new JSONObject().put("min", 11).put("max", 100).put("discount", 80))));
        showCoinWindow(1029);
        assertNotNull(waitFor("充值享5.5折"));
        waitFor("50个").performClick();
        assertNotNull(waitFor("充值享8折"));
    }

    private void showCoinWindow(int functionCode) throws Exception {
        host = Screens.open(functionCode, new Intent(), results);
        // Window focus is reported by hand right after the screen opens, before any text is polled
        // for.
        host.onWindowFocusChanged(true);
    }

    private void openBoundCard() throws Exception {
        host = Screens.open(1028, new Intent(), results);
        PopupMenuViewold menu = find(content(), PopupMenuViewold.class);
        // The menu must be visible before its "bank" item is clicked, so a hidden menu fails here
        // and not in a later wait.
        assertEquals(View.VISIBLE, menu.getVisibility());
        findTagged(menu, "bank").performClick();
    }

    /**
     * Arguments alternate key and value, so ("qid", "3001") gives {qid=3001}. A repeated key keeps
     * its later value, and an odd count throws on the missing value.
     */
    private static JSONObject post(String path, String... pairs) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.put(pairs[i], pairs[i + 1]);
        }
        return PayRequest.post(path, form);
    }

    private StandInServer.Request lastRequest(String path) {
        StandInServer.Request last = null;
        // Paths under /mobile/ are looked up at the first QCOIN host and all others at the pay
        // host. The scan keeps the last match and returns null if there is none, which the closing
        // test relies on.
        for (StandInServer.Request request : server.received(path.startsWith("/mobile/") ? QcoinEndpoints.QCOIN_HOSTS[0] : PayEndpoints.HOST)) {
            if (path.equals(request.path)) {
                last = request;
            }
        }
        return last;
    }

    private View content() {
        // The root content view of whichever activity host currently holds.
        return host.findViewById(android.R.id.content);
    }

    private void idle() throws InterruptedException {
        // Runs everything queued on the main looper, then sleeps 25 ms so work on other threads
        // can move on before the next round.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(25);
    }

    private TextView waitFor(String text) throws InterruptedException {
        TextView view = null;
        // Up to 200 rounds, about 5 s of sleep. On timeout it returns null, so assertNotNull fails
        // and performClick throws.
        for (int i = 0; i < 200 && (view = findText(content(), text)) == null; i++) {
            idle();
        }
        return view;
    }

    /**
     * Depth-first, returning the first match in child order. The text must match exactly, and the
     * view must be shown, which also requires its ancestors to be visible.
     */
    private static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())
                && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches only views whose tag is a PopupMenuViewold.MenuItem with the given name, searching
     * depth-first.
     */
    private static View findTagged(View root, String name) {
        if (root.getTag() instanceof PopupMenuViewold.MenuItem
                && name.equals(((PopupMenuViewold.MenuItem) root.getTag()).getName())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findTagged(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The root itself is returned when it matches; otherwise the first match in depth-first order,
     * or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Appends in pre-order, so index 0 is the first match in tree order; returns into so calls can
     * be chained.
     */
    private static <T extends View> List<T> all(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all(((ViewGroup) root).getChildAt(i), type, into);
            }
        }
        return into;
    }
}
