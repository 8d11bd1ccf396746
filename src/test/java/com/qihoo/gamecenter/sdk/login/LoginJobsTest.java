/*
 * Drives the login-related screens end to end. Each test opens ContainerActivity through
 * Screens.open with a function code, works the views as a user would, and checks the JSON handed
 * to the registered callback, the activity's result, and what StandInServer and LoginEndpoints
 * recorded. Requests run on their own threads, so waitFor pumps the main looper until a condition
 * holds. Views are located by type, content description, ButtonType tag or visible text, with find
 * walking the view tree. A fresh server starts before each test, with the SIM marked absent, and
 * stops after it.
 */
package com.qihoo.gamecenter.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.Screens;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.stat.AgreementPrefs;
import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;
import com.qihoo.gamecenter.sdk.login.plugin.account.WebUrlBuilder;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.login.account.AccountStore;
import com.qihoo.gamecenter.sdk.login.plugin.login.account.StoredAccount;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordInputDlg;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordResetView;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginViewId;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginInputDialogButtonsView.ButtonType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.LoginEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Started in setUp and stopped in tearDown, so each test sees only its own requests.
     */
    private StandInServer server;
    /**
     * The activity of the latest open; content() and the lookups read it, so it must be set before
     * they are called.
     */
    private ContainerActivity host;
    /**
     * Every callback registered through Screens appends here. Tests that open a screen twice clear
     * it between opens, so size checks count only the later screen.
     */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        // No SIM, as on the test machine: one-key login is not offered.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the requests run on threads of their own). */
    static void waitFor(Condition condition) throws InterruptedException {
        // Up to 200 rounds, each idling the main looper and then sleeping 25 ms, give a condition
        // about 200 × 25 = 5000 ms of waiting plus the idle time.
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle after the loop lets work posted by the last change run, so callers see a
        // settled UI. The assert then fails with "timed out" if the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.holds());
    }

    /**
     * Lambdas and method references in the tests implement this; holds is polled on the test
     * thread between looper idles.
     */
    interface Condition {
        boolean holds();
    }

    /**
     * Walks depth-first, root before children and children in index order, so get(0) is the first
     * match in layout order. A root that is not a ViewGroup and does not match gives an empty
     * list.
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

    /**
     * Covers only the activity's own view tree. Dialogs live in other windows, so tests reach them
     * through the dialog's decor view instead.
     */
    private View content() {
        return host.findViewById(android.R.id.content);
    }

    private void showRealName() throws InterruptedException {
        // With these extras, function code 260 shows the real-name form. The user id is checked
        // later as the qid of the submit request.
        Intent intent = new Intent().putExtra("smrzCode_", 1).putExtra("smrzCode_style", 2)
                .putExtra("qihoo_user_id", "2001");
        host = Screens.open(260, intent, results);
        // The form is ready once the first request (the query) has reached its host and the first
        // button is shown. Submitting makes the second request, hence index 1 in the test below.
        waitFor(() -> server.received("mpay.mgame.360.cn").size() == 1
                && find(content(), Button.class).get(0).isShown());
    }

    private void submitRealName(String name, String id) {
        // Relies on field order: the first EditText takes the name and the second the ID number.
        List<EditText> inputs = find(content(), EditText.class);
        inputs.get(0).setText(name);
        inputs.get(1).setText(id);
        // The first Button in tree order is the form's submit button.
        find(content(), Button.class).get(0).performClick();
    }

    // The query shows the form; a well-formed ID passes (999) and the screen closes with 103.
    @Test
    public void realNamePassesAndClosesWith103() throws Exception {
        showRealName();
        submitRealName("张三", "11010519491231002X");
        waitFor(() -> host.isFinishing());
        // 103 is the result code the screen sets when verification passes; the toast reads that
        // real-name verification succeeded.
        assertEquals(103, shadowOf(host).getResultCode());
        assertEquals("2001", server.received("mpay.mgame.360.cn").get(1).params().get("qid"));
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
    }

    // A malformed ID shows the server's message and keeps the form open.
    @Test
    public void realNameMalformedIdShowsError() throws Exception {
        showRealName();
        submitRealName("张三", "12345");
        // Waits for the submit to be answered: the second request has arrived and a toast is up.
        // The toast says the ID format is wrong, and the screen must not finish.
        waitFor(() -> server.received("mpay.mgame.360.cn").size() == 2 && ShadowToast.getLatestToast() != null);
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(!host.isFinishing());
    }

    // The web layer loads the page it is given and hands back null when closed.
    @Test
    public void webLayerLoadsUrlAndClosesWithNull() throws Exception {
        // Both the title and the URL are checked below: the title appears in a TextView, and the
        // URL becomes the web view's last loaded URL.
        Intent intent = new Intent().putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "用户协议")
                .putExtra("WEBVIEW_LAYER_EXTRA_URL", "http://page.example/agreement.html")
                .putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
        host = Screens.open(263, intent, results);
        // Looked up right after open, because the web view exists at once; only the page load is
        // waited for.
        final WebView web = find(content(), WebView.class).get(0);
        waitFor(() -> "http://page.example/agreement.html".equals(shadowOf(web).getLastLoadedUrl()));
        assertTrue(find(content(), TextView.class).stream().anyMatch(t -> "用户协议".contentEquals(t.getText())));
        // No waitFor after the back press: the activity finishes, and the callback gets exactly
        // one null result within the call.
        host.onBackPressed();
        assertTrue(host.isFinishing());
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }

    /**
     * Returns the first view in find order whose content description matches exactly.
     * String.valueOf turns a missing description into "null", so views without one match no real
     * description. The AssertionError names the missing description in the test report.
     */
    private View byDescription(String description) {
        for (View view : find(content(), View.class)) {
            if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
                return view;
            }
        }
        throw new AssertionError(description);
    }

    private Button button(ButtonType type) {
        for (Button button : find(content(), Button.class)) {
            // Compared by identity: tags are ButtonType enum constants, so == is enough, and a
            // view with any other tag is skipped.
            if (button.getTag() == type) {
                return button;
            }
        }
        throw new AssertionError(type);
    }

    /**
     * Ready once an ImageCheckBox exists and the account field is shown. Screens that may log in
     * by themselves are opened with Screens.open instead, since this wait expects the login view.
     */
    private void showLogin(int functionCode) throws InterruptedException {
        host = Screens.open(functionCode, new Intent(), results);
        waitFor(() -> !find(content(), ImageCheckBox.class).isEmpty() && byDescription("360login_accAndpwd_acc").isShown());
    }

    private void typeAndLogin(String name, String password) {
        ((EditText) byDescription("360login_accAndpwd_acc")).setText(name);
        ((EditText) byDescription("360login_accAndpwd_pwd")).setText(password);
        ImageCheckBox agreement = find(content(), ImageCheckBox.class).get(0);
        // Clicked only when unchecked, since a click toggles the box and would otherwise untick an
        // agreement that is already accepted.
        if (!agreement.isChecked()) {
            agreement.performClick();
        }
        // The login button is found by its emLoginBtn tag, not by its text.
        button(ButtonType.emLoginBtn).performClick();
    }

    // A registered account logs in; the game gets errno 0 and a token the sign-in issued.
    @Test
    public void accountLoginHandsBackIssuedToken() throws Exception {
        // addAccount returns the server-side user, which is compared below with the user the
        // issued token belongs to.
        LoginEndpoints.User user = LoginEndpoints.addAccount("tester01", "abc12345");
        showLogin(257);
        typeAndLogin("tester01", "abc12345");
        waitFor(() -> results.size() == 1);
        // The result is JSON with errno and a data object, whose access_token identifies the user
        // it was issued for.
        JSONObject result = new JSONObject(results.get(0));
        assertEquals(0, result.getInt("errno"));
        String token = result.getJSONObject("data").getString("access_token");
        assertEquals(user, LoginEndpoints.userForToken(token));
        // Besides the callback result, AccountHelper must now hold the user's qid, a cookie and
        // the flag that the login API was called.
        assertEquals(user.qid, AccountHelper.getQid());
        assertTrue(AccountHelper.isLoginApiCalled() && AccountHelper.getCookie() != null);
        assertTrue(host.isFinishing());
    }

    // A wrong password shows the server's error and the login view stays.
    @Test
    public void wrongPasswordShowsErrorAndStays() throws Exception {
        LoginEndpoints.addAccount("tester02", "abc12345");
        showLogin(257);
        typeAndLogin("tester02", "wrong999");
        // Waits for a shown text starting with 密码错误 (wrong password), the start of the server's
        // error message.
        waitFor(() -> find(content(), TextView.class).stream().anyMatch(t -> t.isShown() && t.getText().toString().startsWith("密码错误")));
        // No callback result: the failed login keeps the view open instead of answering the game.
        assertTrue(results.isEmpty());
        assertTrue(!host.isFinishing());
    }

    // Closing the login hands back {"errno":-1} (cancel).
    @Test
    public void closeHandsBackCancel() throws Exception {
        showLogin(258);
        // No wait is needed, because the cancel result is delivered during onBackPressed itself.
        host.onBackPressed();
        assertEquals(-1, new JSONObject(results.get(0)).getInt("errno"));
        assertTrue(host.isFinishing());
    }

    // Register by name (259); the game gets errno 0 with the new account, which can log in.
    @Test
    public void registerByNameCreatesAccount() throws Exception {
        // No waitFor after open: the register form's fields are present as soon as setup returns.
        host = Screens.open(259, new Intent(), results);
        ((EditText) byDescription("360reg_accAndpwd_acc")).setText("newuser01");
        ((EditText) byDescription("360reg_accAndpwd_pwd")).setText("abc12345");
        for (ImageCheckBox box : find(content(), ImageCheckBox.class)) {
            // Ticks each unchecked box that has no content description; boxes that carry one are
            // left as they are.
            if (box.getContentDescription() == null && !box.isChecked()) {
                box.performClick();
            }
        }
        byDescription("360reg_accAndpwd_regist").performClick();
        waitFor(() -> results.size() == 1);
        JSONObject result = new JSONObject(results.get(0));
        assertEquals(0, result.getInt("errno"));
        assertEquals("newuser01", result.getJSONObject("data").getString("username"));
        // The result intent also carries the new name and password as login_name and login_pwd.
        assertEquals("newuser01", shadowOf(host).getResultIntent().getStringExtra("login_name"));
        assertEquals("abc12345", shadowOf(host).getResultIntent().getStringExtra("login_pwd"));
        assertTrue(host.isFinishing());
    }

    private void showRandomAccount() throws InterruptedException {
        // Reached from the ordinary login view through the rapid-register button; the method then
        // waits for the password field of the quick form.
        showLogin(257);
        button(ButtonType.emNormalRapidRegisterBtn).performClick();
        waitFor(() -> byDescription("360reg_quick_pwd").isShown());
        // This form's agreement box is found by its description and ticked only when unchecked, as
        // in typeAndLogin.
        ImageCheckBox agreement = (ImageCheckBox) byDescription("360reg_quick_show_useragent");
        if (!agreement.isChecked()) {
            agreement.performClick();
        }
    }

    // The random account registers under a server-made name and logs in with it.
    @Test
    public void randomAccountRegistersAndLogsIn() throws Exception {
        showRandomAccount();
        ((EditText) byDescription("360reg_quick_pwd")).setText("pass9word");
        byDescription("360reg_quick_regist").performClick();
        waitFor(() -> results.size() == 1);
        JSONObject result = new JSONObject(results.get(0));
        assertEquals(0, result.getInt("errno"));
        LoginEndpoints.User user = LoginEndpoints.userForToken(result.getJSONObject("data").getString("access_token"));
        // The name is made by the server and starts with "u", and only one request went to the
        // random-account host.
        assertTrue(user.name.startsWith("u"));
        assertEquals(1, server.received("api.service.example").size());
    }

    // Random account password rules: 6 to 20 characters, not digits only, not one repeated character; nothing is sent.
    @Test
    public void randomAccountPasswordRules() throws Exception {
        showRandomAccount();
        // Each case is a password and the text expected for it. "ab1" has 3 characters, under 6.
        // The second string has 10 + 10 + 1 = 21 characters, over 20. "12345678" is digits only,
        // and "aaaaaaa" repeats one character.
        String[][] cases = {
                {"ab1", "密码不能少于6位"},
                {"abcdefghij0123456789x", "密码不能超过20位"},
                {"12345678", "密码太简单，请换一个"},
                {"aaaaaaa", "密码太简单，请换一个"}};
        for (String[] c : cases) {
            ((EditText) byDescription("360reg_quick_pwd")).setText(c[0]);
            byDescription("360reg_quick_regist").performClick();
            // One idle is enough, because the checks are local and send nothing, as the assertion
            // after the loop confirms.
            shadowOf(Looper.getMainLooper()).idle();
            // The password is the assertion message, so a failure names the case.
            assertTrue(c[0], find(content(), TextView.class).stream().anyMatch(t -> t.isShown() && c[1].contentEquals(t.getText())));
        }
        assertTrue(server.received("api.service.example").isEmpty());
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    // On a phone with a SIM and no saved account, one-key login registers the number and logs in.
    @Test
    public void oneKeyLoginRegistersPhoneAndLogsIn() throws Exception {
        // A ready SIM with a line number, plus an accepted agreement, make 257 offer one-key login
        // instead of the account form.
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony()).setLine1Number("13800138000");
        AgreementPrefs.setAccepted(RuntimeEnvironment.getApplication(), true);
        host = Screens.open(257, new Intent(), results);
        // Waits for the one-key title to be shown, then clicks its parent view.
        waitFor(() -> find(content(), TextView.class).stream().anyMatch(t -> t.isShown() && "一键登录，马上开始游戏".contentEquals(t.getText())));
        TextView title = find(content(), TextView.class).stream().filter(t -> "一键登录，马上开始游戏".contentEquals(t.getText())).findFirst().get();
        ((View) title.getParent()).performClick();
        waitFor(() -> results.size() == 1);
        JSONObject result = new JSONObject(results.get(0));
        assertEquals(0, result.getInt("errno"));
        // The account created this way is named after the SIM's line number.
        assertEquals("13800138000", LoginEndpoints.userForToken(result.getJSONObject("data").getString("access_token")).name);
    }

    // Without a SIM the one-key button gives the no-SIM prompt and sends nothing.
    @Test
    public void oneKeyWithoutSimShowsPrompt() throws Exception {
        showLogin(257);
        // Same screen without a SIM, which setUp marks absent: the one-key button raises a dialog
        // with the no-SIM text.
        button(ButtonType.emNormalOnekeyBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(find(prompt, TextView.class).stream().anyMatch(t -> "未检测到SIM卡，无法使用手机号一键登录".contentEquals(t.getText())));
        // Nothing may reach the login host when there is no SIM.
        assertTrue(server.received("openapi.service.example").isEmpty());
    }

    /**
     * Clicks the first shown TextView whose text equals the given one. Buttons count too, since
     * Button extends TextView. Throws with the text when none matches.
     */
    private void click(View root, String text) {
        find(root, TextView.class).stream().filter(t -> t.isShown() && text.contentEquals(t.getText()))
                .findFirst().orElseThrow(() -> new AssertionError(text)).performClick();
    }

    /** Asks for the SMS code (the stand-in sends it back and the view fills it in), then submits. */
    private void enterSmsCode(View root) throws InterruptedException {
        click(root, "重新获取");
        // The code has arrived once any EditText under root holds 6 characters.
        waitFor(() -> find(root, EditText.class).stream().anyMatch(e -> e.getText().length() == 6));
        click(root, "提交");
    }

    // An account with a bound phone reaches step 2, sets a new password by SMS code (a wrong
    // code first, which leaves the sent one good) and logs in.
    @Test
    public void findPasswordReachesStepTwoAndLogsIn() throws Exception {
        LoginEndpoints.User user = LoginEndpoints.addAccount("tester05", "abc12345");
        LoginEndpoints.bindPhone(user, "13900139000");
        showLogin(257);
        // 忘记密码 opens the forgot-password step over the login view.
        click(content(), "忘记密码");
        // Step 1 is a FindPasswordInputDlg inside the content view, looked up right after the
        // click and then waited on until shown.
        FindPasswordInputDlg step1 = find(content(), FindPasswordInputDlg.class).get(0);
        waitFor(step1::isShown);
        find(step1, EditText.class).get(0).setText("tester05");
        click(step1, "下一步");
        FindPasswordResetView step2 = find(content(), FindPasswordResetView.class).get(0);
        waitFor(step2::isShown);
        // On step 2, the first EditText takes the SMS code and the last takes the new password.
        List<EditText> step2Inputs = find(step2, EditText.class);
        step2Inputs.get(step2Inputs.size() - 1).setText("newpass88");
        click(step2, "重新获取");
        waitFor(() -> step2Inputs.get(0).getText().length() == 6);
        // The code the view filled in is kept, and 000000 is submitted first. After the wrong-code
        // toast, the kept code must still be accepted.
        String sent = step2Inputs.get(0).getText().toString();
        step2Inputs.get(0).setText("000000");
        click(step2, "提交");
        waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        step2Inputs.get(0).setText(sent);
        click(step2, "提交");
        waitFor(() -> results.size() == 1);
        JSONObject result = new JSONObject(results.get(0));
        assertEquals(0, result.getInt("errno"));
        // The login that follows is for the same qid as the account whose password was reset.
        assertEquals(user.qid, result.getJSONObject("data").getString("qid"));
    }

    // An account without a bound phone is sent to the web page that recovers its password.
    @Test
    public void findPasswordWithoutPhoneOpensTheWebPage() throws Exception {
        LoginEndpoints.addAccount("tester06", "abc12345");
        showLogin(257);
        click(content(), "忘记密码");
        FindPasswordInputDlg step1 = find(content(), FindPasswordInputDlg.class).get(0);
        waitFor(step1::isShown);
        find(step1, EditText.class).get(0).setText("tester06");
        click(step1, "下一步");
        // peek leaves the intent in place; getNextStartedActivity then takes it for the checks.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent page = shadowOf(host).getNextStartedActivity();
        // 263 is the web layer used in webLayerLoadsUrlAndClosesWithNull, and its URL must start
        // with the find-password page.
        assertEquals(263, page.getIntExtra("function_code", 0));
        assertTrue(page.getStringExtra("WEBVIEW_LAYER_EXTRA_URL").startsWith(WebUrlBuilder.FIND_PASSWORD_PAGE));
    }

    // The signed-in account binds the phone (261) with the SMS code sent to it.
    @Test
    public void bindPhoneBySmsCode() throws Exception {
        LoginEndpoints.User user = LoginEndpoints.addAccount("tester08", "abc12345");
        // Stores the qid and a token from signIn, so 261 runs for a signed-in account.
        AccountHelper.saveQid(RuntimeEnvironment.getApplication(), user.qid);
        AccountHelper.saveToken(LoginEndpoints.signIn(user));
        host = Screens.open(261, new Intent().putExtra("phone_number", "13700137000"), results);
        enterSmsCode(content());
        waitFor(() -> results.size() == 1);
        assertEquals(0, new JSONObject(results.get(0)).getInt("errno"));
        // 106 is the result code of a completed bind, and the phone must also be bound on the
        // server side and kept by AccountHelper.
        assertEquals(106, shadowOf(host).getResultCode());
        assertEquals("13700137000", LoginEndpoints.boundPhone(user));
        assertEquals("13700137000", AccountHelper.getPhoneNumber());
    }

    // 257 logs in by itself with the token remembered from an earlier login; 258 never does.
    @Test
    public void rememberedAccountAutoLoginsOnlyFor257() throws Exception {
        LoginEndpoints.addAccount("tester09", "abc12345");
        showLogin(257);
        typeAndLogin("tester09", "abc12345");
        waitFor(() -> results.size() == 1);

        results.clear();
        // Opened directly rather than through showLogin: the second 257 answers from the
        // remembered token, and the test waits for that result instead of the login view.
        host = Screens.open(257, new Intent(), results);
        waitFor(() -> results.size() == 1);
        assertEquals(0, new JSONObject(results.get(0)).getInt("errno"));

        results.clear();
        // 258 shows the form with the remembered name filled in, but sends no result by itself.
        showLogin(258);
        assertEquals("tester09", ((EditText) byDescription("360login_accAndpwd_acc")).getText().toString());
        assertTrue(results.isEmpty());
    }

    // An account saved with its password but no token logs in from 258 without typing.
    @Test
    public void savedPasswordLogsInWithoutTyping() throws Exception {
        LoginEndpoints.addAccount("tester12", "abc12345");
        // The password is stored through FileNameUtils.toFileName and the token is null, so only
        // the saved password can log the account in.
        new AccountStore(RuntimeEnvironment.getApplication())
                .putAccount(new StoredAccount("tester12", FileNameUtils.toFileName("abc12345"), null));
        showLogin(258);
        // 258 fills in the saved name; the agreement must still be ticked before the login button
        // is pressed.
        assertEquals("tester12", ((EditText) byDescription("360login_accAndpwd_acc")).getText().toString());
        ImageCheckBox agreement = find(content(), ImageCheckBox.class).get(0);
        if (!agreement.isChecked()) {
            agreement.performClick();
        }
        button(ButtonType.emLoginBtn).performClick();
        waitFor(() -> results.size() == 1);
        assertEquals(0, new JSONObject(results.get(0)).getInt("errno"));
    }

    // 自动登录游戏 turned off in the settings (2087) makes 257 show the login view;
    // turned on again, 257 logs in by itself.
    @Test
    public void autoLoginSettingDecidesWhether257LogsInByItself() throws Exception {
        LoginEndpoints.addAccount("tester11", "abc12345");
        showLogin(257);
        typeAndLogin("tester11", "abc12345");
        waitFor(() -> results.size() == 1);

        results.clear();
        // Each tap flips the setting. The first tap turns automatic login off, so 257 shows the
        // login view and sends nothing.
        tapAutoLoginToggle();
        showLogin(257);
        assertTrue(results.isEmpty());

        // The second tap turns it back on, and 257 answers from the remembered token.
        tapAutoLoginToggle();
        host = Screens.open(257, new Intent(), results);
        waitFor(() -> results.size() == 1);
        assertEquals(0, new JSONObject(results.get(0)).getInt("errno"));
    }

    private void tapAutoLoginToggle() {
        // The settings screen gets a list of its own, so its callback never touches results.
        ContainerActivity settings = Screens.open(2087, new Intent(), new ArrayList<String>());
        for (TextView label : find(settings.getWindow().getDecorView(), TextView.class)) {
            if ("自动登录游戏".contentEquals(label.getText())) {
                ViewGroup row = (ViewGroup) label.getParent();
                // The toggle is the sibling right after the label in its row; clicking it flips
                // the setting.
                row.getChildAt(row.indexOfChild(label) + 1).performClick();
            }
        }
    }

    // After three wrong passwords the server asks for a captcha (5010); with its code the login passes.
    @Test
    public void captchaAfterRepeatedFailures() throws Exception {
        LoginEndpoints.addAccount("tester10", "abc12345");
        showLogin(257);
        // Four wrong logins in a row. Each round waits until its request has reached the login
        // host and no ManualLoginProgress is showing, so the next attempt does not start while one
        // is in flight.
        for (int i = 0; i < 4; i++) {
            final int sent = i + 1;
            typeAndLogin("tester10", "wrong999");
            waitFor(() -> server.received("openapi.service.example").size() >= sent
                    && find(content(), ManualLoginProgress.class).stream().noneMatch(ManualLoginProgress::isShowing));
        }
        View captcha = byDescription("360login_accAndpwd_verify");
        // The captcha image's id is the ordinal of SECURITY_CODE_BITMAP_ID, and the image must
        // hold a drawable before the code is typed.
        ImageView captchaImage = host.findViewById(LoginViewId.SECURITY_CODE_BITMAP_ID.ordinal());
        waitFor(() -> captcha.isShown() && captchaImage.getDrawable() != null);
        ((EditText) captcha).setText(LoginEndpoints.lastCaptchaCode());
        typeAndLogin("tester10", "abc12345");
        waitFor(() -> results.size() == 1);
        assertEquals(0, new JSONObject(results.get(0)).getInt("errno"));
    }

    // Re-bind: the password takes the old phone off (UnbindPhoneView), then the new one is bound.
    @Test
    public void rebindPhoneUnbindsThenBinds() throws Exception {
        LoginEndpoints.User user = LoginEndpoints.addAccount("tester11", "abc12345");
        LoginEndpoints.bindPhone(user, "13600136000");
        AccountHelper.saveQid(RuntimeEnvironment.getApplication(), user.qid);
        AccountHelper.saveToken(LoginEndpoints.signIn(user));
        // 2055 starts from the account's bound phone. The password typed on the first page takes
        // that phone off before the new number gets an SMS code.
        host = Screens.open(2055, new Intent().putExtra("phone_number", "13500135000"), results);
        find(content(), EditText.class).get(0).setText("abc12345");
        click(content(), "下一步");
        waitFor(() -> find(content(), TextView.class).stream().anyMatch(t -> t.isShown() && "重新获取".contentEquals(t.getText())));
        // The old phone is already gone when the SMS step appears, before the new phone is bound.
        assertEquals(null, LoginEndpoints.boundPhone(user));
        enterSmsCode(content());
        waitFor(() -> results.size() == 1);
        assertEquals("13500135000", LoginEndpoints.boundPhone(user));
    }
}
