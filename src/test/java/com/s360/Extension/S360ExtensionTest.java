package com.s360.Extension;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import airhost.AirHost;
import standin.LoginEndpoints;
import standin.QcoinEndpoints;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's actions, as the AIR host runs them through S360Extension. */
@RunWith(RobolectricTestRunner.class)
public class S360ExtensionTest {

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        startGame(null);
    }

    /** Starts a new game and inits it; a held config answers the init's cloud config only once released. */
    private void startGame(final CountDownLatch heldConfig) throws Exception {
        host = NewGame.start(new PrintStream(output, true, "UTF-8"));
        if (heldConfig != null) {
            host.getServer().endpoint("api.service.example", "/10/plugin/conf", new StandInServer.Endpoint() {
                @Override
                public String handle(StandInServer.Request request) throws Exception {
                    heldConfig.await(10, TimeUnit.SECONDS);
                    return null;
                }
            });
        }
        host.step("call {\"action\":\"pay_function_init\",\"params\":{\"gameAppId\":\"test\"}}");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String lastEvent() {
        List<String> events = host.events();
        return events.get(events.size() - 1);
    }

    private String shown() throws Exception {
        return output.toString("UTF-8");
    }

    private void login(String name, String password) throws Exception {
        host.step("call {\"action\":\"pay_function_login\",\"params\":{}}");
        signIn(name, password);
    }

    private void signIn(String name, String password) throws Exception {
        host.step("type 手机号/用户名/邮箱 " + name);
        host.step("type 请输入密码 " + password);
        host.step("tap 登录");
        host.step("tap 同意");
        host.step("tap 登录");
        for (int i = 0; i < 40 && !lastEvent().startsWith("PayLogin "); i++) {
            host.step("wait 250");
        }
    }

    // The application started the SDK, so init reaches the game as PayInit.
    @Test
    public void initGivesPayInit() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof S360Application);
        assertEquals("PayInit {\"msg\":\"初始化成功！\",\"code\":\"1\"}", lastEvent());
    }

    // An account of the sign-in server logs in; the game server knows its token.
    @Test
    public void loginGivesPayLoginWithTheTokenAndUser() throws Exception {
        LoginEndpoints.User user = LoginEndpoints.addAccount("player1", "pass9word");
        login("player1", "pass9word");
        String event = lastEvent();
        assertTrue(event, event.startsWith("PayLogin ") && event.contains("\"code\":\"1\""));
        assertTrue(event.contains("\"userId\":\"" + user.qid + "\"") && event.contains("\"userName\":\"player1\""));
        assertTrue(shown().contains("screen: GameActivity"));
    }

    // A login runs what waits for it, as the message banner asking for the user's messages.
    @Test
    public void loginRunsTheMessageBannerHook() throws Exception {
        LoginEndpoints.addAccount("player4", "pass9word");
        login("player4", "pass9word");
        for (int i = 0; i < 20 && host.getServer().received("msg.game.example").isEmpty(); i++) {
            host.step("wait 250");
        }
        assertEquals(AccountHelper.getAccessToken(), host.getServer().received("msg.game.example").get(0).params().get("token"));
    }

    // Closing the login screen is a failed login for the game.
    @Test
    public void closedLoginGivesPayLoginCodeZero() throws Exception {
        host.step("call {\"action\":\"pay_function_login\",\"params\":{}}");
        host.step("back");
        assertEquals("PayLogin {\"msg\":\"登录失败! data:{\\\"errno\\\":-1}\",\"code\":\"0\"}", lastEvent());
    }

    // An account check the game server refuses is a failed login for the game.
    @Test
    public void refusedAccountCheckGivesPayLoginCodeZero() throws Exception {
        LoginEndpoints.addAccount("player8", "pass9word");
        host.getServer().endpoint("203.0.113.10", "/S360/verifyAccount.aspx", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) {
                return "{\"code\":\"4010201\",\"msg\":\"token无效\"}";
            }
        });
        login("player8", "pass9word");
        assertTrue(lastEvent(), lastEvent().startsWith("PayLogin ") && lastEvent().contains("\"code\":\"0\""));
    }

    // An account registered by name from the login screen (259, for a result) logs in.
    @Test
    public void accountRegisteredByNameFromTheLoginScreenLogsIn() throws Exception {
        host.step("call {\"action\":\"pay_function_login\",\"params\":{}}");
        host.step("tap 注册");
        host.step("type 请输入用户名 newplayer7");
        host.step("type 请输入6-20位密码 secret123");
        host.step("tap ImageCheckBox");
        host.step("tap 注册");
        for (int i = 0; i < 40 && !lastEvent().startsWith("PayLogin "); i++) {
            host.step("wait 250");
        }
        assertTrue(lastEvent(), lastEvent().contains("\"code\":\"1\"") && lastEvent().contains("\"userName\":\"newplayer7\""));
    }

    // Logout tells the game and shows the login screen again (258).
    @Test
    public void logoutGivesPayLogoutAndTheLoginScreen() throws Exception {
        LoginEndpoints.addAccount("player2", "pass9word");
        login("player2", "pass9word");
        host.step("call {\"action\":\"pay_function_logout\",\"params\":{}}");
        assertTrue(shown().contains("screen: ContainerActivity 258"));
        host.step("back");
        assertTrue(host.events().contains("PayLogout {\"msg\":\"用户注销登录!\",\"code\":\"1\"}"));
    }

    // The role data reaches the role report.
    @Test
    public void roleDataReachesTheReport() throws Exception {
        host.step("call {\"action\":\"pay_function_set_role_data\",\"params\":{\"roleId\":\"r1\",\"roleName\":\"勇者\","
                + "\"roleLevel\":\"2\",\"zoneId\":\"z1\",\"zoneName\":\"一区\",\"roleCTime\":\"1\",\"userBalance\":\"0\",\"partyName\":\"p\"}}");
        boolean uploaded = false;
        for (int i = 0; i < 40 && !uploaded; i++) {
            host.step("wait 250");
            for (StandInServer.Request request : host.getServer().received(QcoinEndpoints.REPORT_HOST)) {
                uploaded |= request.path.equals("/7/role/rolerecord")
                        && QcoinEndpoints.roleJson(request).contains("\"roleid\":\"r1\"");
            }
        }
        assertTrue(uploaded);
    }

    // Pay opens the cashier; closing it is a cancelled pay, which the game toasts.
    @Test
    public void payOpensTheCashierAndACancelIsToasted() throws Exception {
        LoginEndpoints.addAccount("player3", "pass9word");
        login("player3", "pass9word");
        host.step("call {\"action\":\"pay_function_pay\",\"params\":{\"amount\":\"6\",\"productName\":\"元宝\","
                + "\"productId\":\"p1\",\"cpOrderId\":\"o1\",\"customInfo\":\"c\",\"notifyUrl\":\"http://game.example/n\"}}");
        assertTrue(shown().contains("screen: ContainerActivity 1025"));
        host.step("back");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付进行失败"));
    }

    // A login the game calls before init has ended (the cloud config answers late)
    // still lets the pay reach the cashier.
    @Test
    public void loginCalledBeforeInitEndsStillLetsThePayReachTheCashier() throws Exception {
        String payInit = lastEvent();
        int inits = Collections.frequency(host.events(), payInit);
        host.stop();
        CountDownLatch config = new CountDownLatch(1);
        startGame(config);
        LoginEndpoints.addAccount("player6", "pass9word");
        host.step("call {\"action\":\"pay_function_login\",\"params\":{}}");
        assertEquals(inits, Collections.frequency(host.events(), payInit));
        config.countDown();
        signIn("player6", "pass9word");
        assertEquals(inits + 1, Collections.frequency(host.events(), payInit));
        host.step("call {\"action\":\"pay_function_pay\",\"params\":{\"amount\":\"6\",\"productName\":\"元宝\","
                + "\"productId\":\"p1\",\"cpOrderId\":\"o1\",\"customInfo\":\"c\",\"notifyUrl\":\"http://game.example/n\"}}");
        assertTrue(shown().contains("screen: ContainerActivity 1025"));
    }

    // The real-name form as a plugin starts it (20037, code 2): the anti-addiction query (2052) for the signed-in
    // account answers 0 and 260 opens; once 260 accepted an adult's ID number, it answers 2 and 260 stays shut.
    @Test
    public void pluginRealNameEntryOpens260UntilAnAdultRealNameIsAccepted() throws Exception {
        LoginEndpoints.User user = LoginEndpoints.addAccount("player7", "pass9word");
        login("player7", "pass9word");
        ApkPluggingManager.getInstance().doPluggingCommand(31, 1, 20037, 2);
        host.step("wait 500");
        assertEquals(0, queriedStatus(user));
        assertTrue(lastStep().contains("screen: ContainerActivity 260"));
        host.step("type 请输入真实姓名 张三");
        host.step("type 请输入18位身份证号 11010519491231002X");
        host.step("tap 提交认证");
        ApkPluggingManager.getInstance().doPluggingCommand(31, 1, 20037, 2);
        host.step("wait 500");
        assertEquals(2, queriedStatus(user));
        assertTrue(lastStep().contains("screen: GameActivity"));
    }

    /** The anti-addiction status the SDK keeps for the account from its last query, -1 for none. */
    private static int queriedStatus(LoginEndpoints.User user) {
        return PrefsUtil.getInt(RuntimeEnvironment.getApplication(), "status_" + user.qid, -1, "realname_store");
    }

    /** What the host printed for the last step. */
    private String lastStep() throws Exception {
        return shown().substring(shown().lastIndexOf("> "));
    }

    // showToast shows the game's text.
    @Test
    public void showToastShowsTheMessage() throws Exception {
        host.step("call {\"action\":\"showToast\",\"params\":{\"msg\":\"你好\"}}");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }

    // Going back from the quit screen keeps the game; quitting ends it.
    @Test
    public void exitEndsTheGameUnlessTheUserGoesBack() throws Exception {
        host.step("call {\"action\":\"pay_function_exit\",\"params\":{}}");
        host.step("back");
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        host.step("call {\"action\":\"pay_function_exit\",\"params\":{}}");
        host.step("tap 退出游戏");
        assertTrue(shown().contains("the game's process ended"));
    }

    // The game's activity destroyed tears the SDK down.
    @Test
    public void destroyingTheGameTearsTheSdkDown() {
        host.stop();
        boolean destroyed = false;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            destroyed |= "action_matrix_destroyed".equals(broadcast.getAction());
        }
        assertTrue(destroyed);
    }
}
