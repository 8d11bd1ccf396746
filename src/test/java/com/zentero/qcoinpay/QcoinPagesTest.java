/*
 * Drives the Q-coin mobile-password and phone-binding flows through QcoinUtil entry points,
 * following each QcoinActivity page that the previous one starts. It checks what reaches the
 * server and which result broadcast comes back. Results arrive as broadcasts whose action is the
 * package name plus the caller string, and listen() records them. setUp sets PayConfig's static
 * qid and cookies before any page reads them. settle() lets the server answer and the main looper
 * deliver the answer. The last test calls PayUtils.SmsFilter directly to check code extraction
 * from message text.
 */
package com.zentero.qcoinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.main.MimaSetConfirmAct;
import com.zentero.qcoinpay.utils.PayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.QcoinEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QcoinPagesTest {

    private static final String MOBILE = "13800138000";

    private StandInServer server;
    private Activity host;
    /**
     * Filled by the receivers registered in listen(). Each test expects exactly one result
     * broadcast, or none.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        PayConfig.qid = "q1001";
        PayConfig.qCookie = "qc";
        PayConfig.tCookie = "tc";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The receiver is registered on the application context, so it outlives the pages and catches
     * broadcasts sent as they finish.
     */
    private void listen(String caller) {
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(app.getPackageName() + caller));
    }

    /** The QcoinActivity that the activity started last, created and shown. */
    private static Activity next(Activity from) {
        // getNextStartedActivity consumes the intent, so the same activity yields each start only
        // once, and assertNotNull fails when none is left.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();
    }

    /**
     * Collects depth first with hidden views included, so the index used in view() also counts
     * fields that are not shown.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
        return into;
    }

    /**
     * index picks by tree order. On the SMS page, 0 is the phone field and 1 the code field, as
     * the tests use them.
     */
    private static <T extends View> T view(Activity activity, Class<T> type, int index) {
        return find(activity.getWindow().getDecorView(), type, new ArrayList<T>()).get(index);
    }

    private static Button button(Activity activity, String text) {
        for (Button button : find(activity.getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
            if (button.getText().toString().equals(text)) {
                return button;
            }
        }
        // Throwing rather than returning null makes a missing button fail with its text in the
        // message.
        throw new AssertionError("no button " + text);
    }

    /** Lets the stand-in answer and the answer reach the main thread. */
    private void settle(int requests) throws InterruptedException {
        // Each round idles the looper, then counts requests at both the pay host and the
        // user-center host, for up to 100 × 20 ms. requests is the running total since setUp. The
        // extra 100 ms sleep and final idle let the last answer post its result.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            int received = server.received(QcoinEndpoints.QCOIN_HOSTS[0]).size()
                    + server.received(QcoinEndpoints.UC_HOST).size();
            if (received >= requests) {
                break;
            }
            Thread.sleep(20);
        }
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingAMobilePasswordReachesTheServerAndBroadcastsSetState300() throws Exception {
        listen("man_is_caller");
        QcoinUtil.setMobilePwd(host, "u1", "app1", "s1", false, "man_is_caller", MOBILE);

        Activity sms = next(host);
        button(sms, "获取验证码").performClick();
        settle(1);
        // smsCode gives the code the server issued for MOBILE. It is read only after settle(1), so
        // the code request has already been made.
        view(sms, EditText.class, 1).setText(QcoinEndpoints.smsCode(MOBILE));
        button(sms, "提交").performClick();
        settle(2);

        Activity set = next(sms);
        // Setting the text alone moves the flow on: with no button press, six digits start the
        // confirm page that next() picks up.
        view(set, EditText.class, 0).setText("582046");
        Activity confirm = next(set);
        // Entering the same six digits sends the password, and settle(3) waits for that third
        // request.
        view(confirm, EditText.class, 0).setText("582046");
        settle(3);
        // Advancing the looper clock by 3.5 s runs delayed work. After it, the broadcast has been
        // sent and all three pages are finishing.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);

        assertEquals("582046", QcoinEndpoints.mobilePassword("q1001"));
        assertEquals(1, broadcasts.size());
        // 300 must come from the set_state extra itself; 0 is only the default for a missing
        // extra.
        assertEquals(300, broadcasts.get(0).getIntExtra("set_state", 0));
        assertTrue(confirm.isFinishing() && set.isFinishing() && sms.isFinishing());
    }

    @Test
    public void aMismatchedConfirmationShowsTheErrorAndSendsNothing() throws Exception {
        listen("man_is_caller");
        // Opens the confirm page directly with the first entry already in its extras, skipping the
        // SMS and set pages.
        Intent intent = new Intent(host, QcoinActivity.class)
                .putExtra("pagetype", MimaSetConfirmAct.class.getName())
                .putExtra("mobile_pwd", "582046")
                .putExtra("verify_code_token", "t1")
                .putExtra("set_mp_process_model", new SetMPProcessModel("N", "man_is_caller", 1, "N"));
        Activity confirm = Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();

        // A different six-digit entry has to be refused on the device: the pay host receiving
        // nothing, asserted below, shows no request was sent.
        view(confirm, EditText.class, 0).setText("582047");
        settle(1);

        List<TextView> texts = find(confirm.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>());
        boolean shown = false;
        for (TextView text : texts) {
            // Only a visible error text counts, since the view can sit in the layout while hidden.
            shown |= text.getVisibility() == View.VISIBLE && text.getText().toString().equals("两次输入的密码不一致");
        }
        assertTrue(shown);
        assertEquals(0, server.received(QcoinEndpoints.QCOIN_HOSTS[0]).size());
        assertTrue(broadcasts.isEmpty());
        // Null means the server holds no password for q1001, so nothing was set.
        assertNull(QcoinEndpoints.mobilePassword("q1001"));
    }

    @Test
    public void backOnThePasswordConfirmPageSendsTheUserExit() {
        listen("man_is_caller");
        QcoinUtil.gotoMobilePwdConfirm(host, "u1", "app1", "s1", "man_is_caller");

        Activity confirm = next(host);
        // Only the ACTION_DOWN of back is dispatched. That alone must send the exit broadcast with
        // set_state 600 and error code 1400, and finish the page.
        confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();

        assertEquals(1, broadcasts.size());
        assertEquals(600, broadcasts.get(0).getIntExtra("set_state", 0));
        assertEquals("1400", broadcasts.get(0).getStringExtra("pc_error_code"));
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void bindingAPhoneBySmsBroadcastsBindState1700() throws Exception {
        listen("mg_is_caller");
        // This flow passes its own qid and cookies instead of the PayConfig values from setUp, so
        // the bound phone is looked up under q2002.
        QcoinUtil.bindPhoneNunmber(host, "q2002", "qc2", "tc2", "mg_is_caller",
                "为了保障支付安全，请绑定手机号", "验证码已下发至", null);

        Activity sms = next(host);
        // Here field 0 takes the phone number, whereas the password flow received the number in
        // the call.
        view(sms, EditText.class, 0).setText(MOBILE);
        button(sms, "获取验证码").performClick();
        settle(1);
        view(sms, EditText.class, 1).setText(QcoinEndpoints.smsCode(MOBILE));
        button(sms, "提交").performClick();
        settle(2);
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);

        assertEquals(MOBILE, QcoinEndpoints.boundPhone("q2002"));
        assertEquals(1, broadcasts.size());
        // The state is read from bind_state, a different extra from the password flows' set_state.
        assertEquals(1700, broadcasts.get(0).getIntExtra("bind_state", 0));
        assertTrue(sms.isFinishing());
    }

    @Test
    public void smsCodesAreReadAfterEachKeyword() {
        Context context = RuntimeEnvironment.getApplication();
        // The length argument is the number of digits wanted. The second case skips an earlier run
        // of four digits and takes the four after the code keyword. Text without a keyword gives
        // null.
        assertEquals("482913", PayUtils.SmsFilter.extractSmsCode(context, "您的动态码为482913，请勿泄露", 6));
        assertEquals("7351", PayUtils.SmsFilter.extractSmsCode(context, "订单2024：验证码7351，用于支付", 4));
        assertNull(PayUtils.SmsFilter.extractSmsCode(context, "您的快递已到", 6));
    }
}
