/*
 * Exercises the support screens that Screens opens by route code: sharing (2069), web pages (2049,
 * 2091), the message list (2059), the customer-service feedback form and its thread (2057), and
 * quitting (2050). Each test gets its own StandInServer. It seeds account data through
 * AccountHelper and server-side messages or feedback through SupportEndpoints, opens a screen,
 * then runs the main looper, polling in 25 ms steps, until views or results appear. Results the
 * screens hand back land in the results list as JSON strings. The static find helper collects
 * every matching view in a tree, and SupportTasksTest reuses it.
 */
package com.qihoo.gamecenter.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.Screens;
import com.qihoo.gamecenter.sdk.common.account.AccountHelper;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.support.cservice.FeedBackLayout;
import com.qihoo.gamecenter.sdk.support.cservice.FeedbackStore;
import com.qihoo.gamecenter.sdk.support.cservice.MessageFlow;
import com.qihoo.gamecenter.sdk.support.cservice.MessageItem;
import com.qihoo.gamecenter.sdk.support.systemmessage.MessageManager;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.SupportEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {

    private StandInServer server;
    private Context context;
    private ContainerActivity host;
    /**
     * Screens.open appends each handed-back result here, and lastResult requires exactly one.
     */
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The customer-service route (2057) turns the message notices off for the process.
        MessageManager.releaseInstance();
        server.stop();
    }

    /**
     * Builds a complete share request for route 2069, and tests remove extras from it to check
     * which ones are required. A null way still puts the share_type key with a null value, which
     * is why the panel case removes the key afterwards.
     */
    private Intent share(String way, String method) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 2069);
        intent.putExtra("share_type", way);
        intent.putExtra("share_method", method);
        intent.putExtra("share_url", "http://game.example/act");
        intent.putExtra("share_title", "活动");
        intent.putExtra("share_desc", "快来玩");
        intent.putExtra("share_icon", "http://game.example/icon.png");
        return intent;
    }

    /**
     * Runs queued main-thread work first, then requires exactly one result, so a result handed
     * back twice fails here.
     */
    private JSONObject lastResult() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        return new JSONObject(results.get(0));
    }

    @Test
    public void shareToClipboardCopiesTheTextAndHandsBackItsResult() throws Exception {
        host = Screens.open(2069, share("share2_clip_board", "share_type_url"), results);

        JSONObject result = lastResult();
        // The clipboard way reports success as errno 1 and echoes the share way back.
        assertEquals(1, result.getInt("errno"));
        assertEquals("share2_clip_board", result.getString("share_way"));
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(
                Context.CLIPBOARD_SERVICE);
        // The copied text is the title, description and URL joined by single spaces, in that
        // order.
        assertEquals("活动 快来玩 http://game.example/act",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareToWeixinWithoutTheAppGivesTheCodesMessage() throws Exception {
        // Flag 128 is PackageManager.GET_META_DATA, so the returned info carries metaData. The
        // WeChat app id is added and the package reinstalled so the share code can read it.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 128);
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("QHOPENSDK_WEIXIN_APPID", "wx0123456789");
        shadowOf(context.getPackageManager()).installPackage(info);

        host = Screens.open(2069, share("share2_wx_friends", "share_type_url"), results);

        // WeChat refuses to register an app it cannot find: the caller gets that one result and
        // one toast, and the share is not sent on to WeChat.
        JSONObject first = lastResult();
        assertEquals(-1, first.getInt("errno"));
        assertEquals("微信初始化错误", first.getString("errmsg"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareTypesRefuseMissingFields() throws Exception {
        // With share_icon missing, a URL share is incomplete and is refused with errno -1 and the
        // empty-fields message.
        Intent page = share("share2_clip_board", "share_type_url");
        page.removeExtra("share_icon");
        host = Screens.open(2069, page, results);
        JSONObject result = lastResult();
        assertEquals(-1, result.getInt("errno"));
        assertEquals("分享的信息不能为空", result.getString("errmsg"));

        List<String> second = new ArrayList<String>();
        // An image share built from the same helper is refused with the same message, checked
        // against a separate results list.
        Screens.open(2069, share("share2_clip_board", "share_type_img"), second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享的信息不能为空", new JSONObject(second.get(0)).getString("errmsg"));

        // No share_type (as SupportUtils.shareWithIconAndPicture sends): the panel waits.
        List<String> third = new ArrayList<String>();
        Intent panel = share(null, "share_type_url");
        panel.removeExtra("share_type");
        Screens.open(2069, panel, third);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(third.isEmpty());
        // The screen writes share_default back into the very Intent passed in, so the test reads
        // it from panel.
        assertEquals("share_default", panel.getStringExtra("share_type"));
    }

    @Test
    public void pageScreenLoadsPageUrlWithTheTokenPutIn() throws Exception {
        AccountHelper.saveToken("tok123");
        // The #token# placeholder in page_url is replaced by the saved token, and the rest of the
        // URL, including its unencoded query text, comes through unchanged.
        Intent intent = new Intent().putExtra("function_code", 2049)
                .putExtra("page_url", "http://bbs.game.example/home?t=#token#&title=论坛");
        host = Screens.open(2049, intent, results);
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = find(host.getWindow().getDecorView(), WebView.class).get(0);
        assertEquals("http://bbs.game.example/home?t=tok123&title=论坛",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageScreensLoadTheUrlOfTheJsonFormThatFloatItemsSend() throws Exception {
        // Both codes are opened the way a floating item sends them: the whole request as a JSON
        // string in the params extra, with the address under params.url rather than page_url.
        for (int code : new int[] {2049, 2091}) {
            DispatcherPay.clearActivityRef();
            host = Robolectric.buildActivity(ContainerActivity.class, new Intent().putExtra("params",
                    "{\"screen_orientation\":false,\"params\":{\"function_code\":" + code
                            + ",\"is_in_sdk_call\":true,\"url\":\"http://bbs.game.example/home\"}}")).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            WebView web = find(host.getWindow().getDecorView(), WebView.class).get(0);
            // 2091 loads the page once its redirect check (a request off the main thread) answers
            for (int i = 0; i < 200 && shadowOf(web).getLastLoadedUrl() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The route code is the assertion message, so a failure names which of the two screens
            // did not load.
            assertEquals(code + "", "http://bbs.game.example/home", shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void messageListShowsTheUsersMessagesAndKeepsTheExpandedOneRead() throws Exception {
        AccountHelper.saveToken("tok-msg");
        // Messages are stored per token, so only a request carrying tok-msg gets these two.
        SupportEndpoints.addMessage("tok-msg", new JSONObject().put("id", "m1")
                .put("title", "维护公告").put("content", "今晚维护").put("time", "12-17"));
        SupportEndpoints.addMessage("tok-msg", new JSONObject().put("id", "m2")
                .put("title", "新活动").put("content", "快来参加").put("time", "12-16"));
        // The controller is kept so the activity can be paused after going back. The expand extra
        // names m2 as the message opened in the list.
        org.robolectric.android.controller.ActivityController<ContainerActivity> controller = Screens.controller(2059,
                new Intent().putExtra("sysmsg_list_expand_msg", "m2"), results).setup();
        ContainerActivity list = controller.get();
        final ListView listView = waitForList(list, 2);

        // Two rows, with m1 first, in the order the messages were added.
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("维护公告", ((TextView) find(listView.getAdapter().getView(0, null, listView),
                TextView.class).get(0)).getText().toString());
        // Going back and pausing comes before the read checks. Afterwards only m2, the expanded
        // one, is read, and m1 stays unread.
        list.onBackPressed();
        controller.pause();
        assertTrue(MessageManager.getInstance(list).isRead("m2"));
        assertFalse(MessageManager.getInstance(list).isRead("m1"));
    }

    @Test
    public void stoppingAtTheBottomTwiceLoadsTheNextPageOnce() throws Exception {
        AccountHelper.saveToken("tok-page");
        // Fifteen messages are on the server, while the list is only waited on for ten rows. The
        // rest can arrive only through paging.
        for (int i = 1; i <= 15; i++) {
            SupportEndpoints.addMessage("tok-page", new JSONObject().put("id", "p" + i)
                    .put("title", "消息" + i).put("content", "内容").put("time", "12-17"));
        }
        ListView listView = waitForList(Screens.open(2059, new Intent(), results), 10);
        AbsListView.OnScrollListener scroll = shadowOf(listView).getOnScrollListener();
        // First visible 0, 11 visible, 11 in total: the last row is on screen.
        scroll.onScroll(listView, 0, 11, 11);
        // Two idle stops at the bottom. The second must not start another page request, or the
        // count would pass 15.
        scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Counts are read from the wrapped adapter, so header and footer rows are not included.
        ListAdapter messages = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < 200 && messages.getCount() < 15; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the count reaches 15, the test waits 250 ms more and drains the looper again, so a
        // second page arriving late would still show in the count.
        Thread.sleep(250);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, messages.getCount());
    }

    @Test
    public void feedbackFormRefusesATwoCharacterQuestionAndPostsAValidOne() throws Exception {
        AccountHelper.saveQid(context, "2001");
        AccountHelper.saveCookie("Q=q2001; T=t2001");
        // The contact the form remembers from a visit before (Robolectric's spinner cannot take
        // the form's "nothing chosen" index).
        FeedbackStore.put(context, -258, "1");
        // custom_service_default_tab 1 opens the form tab first.
        host = Screens.open(2057, new Intent().putExtra("custom_service_default_tab", 1), results);
        shadowOf(Looper.getMainLooper()).idle();
        FeedBackLayout form = find(host.getWindow().getDecorView(), FeedBackLayout.class).get(0);
        EditText question = find(form, EditText.class).get(0);
        Button submit = null;
        // The submit button is found by its label. If several match, the last one wins; if none
        // do, submit stays null.
        for (Button b : find(form, Button.class)) {
            if ("提交".contentEquals(b.getText())) {
                submit = b;
            }
        }

        // A two-character question is refused with a toast only, and the later check that exactly
        // one feedback was posted shows it sent nothing.
        question.setText("ab");
        submit.performClick();
        assertEquals("描述太简单了，再多说两句吧！", ShadowToast.getTextOfLatestToast());

        question.setText("游戏卡顿怎么办");
        submit.performClick();
        // The post is made off the main thread, so this polls the server's record without idling
        // the looper.
        for (int i = 0; i < 200 && SupportEndpoints.feedback().isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertEquals(1, SupportEndpoints.feedback().size());
        assertEquals("游戏卡顿怎么办", SupportEndpoints.feedback().get(0).get("question"));
        assertEquals("2001", SupportEndpoints.feedback().get(0).get("user_id"));

        // The sent question opens its thread over the form (handler message 4097).
        ListAdapter thread = null;
        for (int i = 0; i < 200 && thread == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<MessageFlow> flows = find(host.getWindow().getDecorView(), MessageFlow.class);
            if (!flows.isEmpty()) {
                ListAdapter posts = find(flows.get(0), ListView.class).get(0).getAdapter();
                // A ListView with header or footer views wraps its adapter, so the posts are read
                // from the wrapped one.
                if (posts instanceof HeaderViewListAdapter) {
                    posts = ((HeaderViewListAdapter) posts).getWrappedAdapter();
                }
                // The loop keeps polling while the thread view is missing or still empty, and
                // fails with a null thread after about 5 seconds.
                if (posts != null && posts.getCount() > 0) {
                    thread = posts;
                }
            }
            Thread.sleep(25);
        }
        assertEquals(1, thread.getCount());
        assertEquals("游戏卡顿怎么办", ((MessageItem) thread.getItem(0)).content);

        // A reply sent in the thread: the thread reloads and shows it after the question, once.
        MessageFlow flow = find(host.getWindow().getDecorView(), MessageFlow.class).get(0);
        find(flow, EditText.class).get(0).setText("还是很卡");
        find(flow, Button.class).get(0).performClick();
        for (int i = 0; i < 200 && thread.getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly two rows after a last idle, so a reload that added the reply twice would fail.
        assertEquals(2, thread.getCount());
        assertEquals("还是很卡", ((MessageItem) thread.getItem(1)).content);
    }

    @Test
    public void messageListAsksToSignInAgainForATokenTheServerDoesNotKnow() throws Exception {
        // SupportEndpoints holds nothing under this token, and the list then has to show the
        // sign-in-again tip.
        AccountHelper.saveToken("tok-unknown");
        host = Screens.open(2059, new Intent(), results);
        TextView tip = null;
        for (int i = 0; i < 200 && tip == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (TextView t : find(host.getWindow().getDecorView(), TextView.class)) {
                // Only a visible TextView with exactly this text counts.
                if (t.getVisibility() == View.VISIBLE && "需要重新登陆~".contentEquals(t.getText())) {
                    tip = t;
                }
            }
            Thread.sleep(25);
        }
        assertTrue(tip != null);
    }

    /**
     * Polls for up to about 5 seconds until the first ListView in the window has an adapter with
     * at least count rows, and throws AssertionError if it never does. With header or footer
     * views, those rows are included in the count.
     */
    private static ListView waitForList(Activity activity, int count) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<ListView> lists = find(activity.getWindow().getDecorView(), ListView.class);
            if (!lists.isEmpty() && lists.get(0).getAdapter() != null
                    && lists.get(0).getAdapter().getCount() >= count) {
                return lists.get(0);
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no messages listed");
    }

    /**
     * Collects every matching view in pre-order: the root first if it matches, then each child
     * subtree in index order. It returns an empty list, never null.
     */
    public static <T extends View> List<T> find(View root, Class<T> type) {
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

    @Test
    public void quitByGoingBackHandsBackAStringWithReturn() throws Exception {
        host = Screens.open(2050, new Intent(), results);
        host.onBackPressed();

        String result = results.get(0);
        // indexOf greater than 0 needs 返回 after the first character, so a result starting with it
        // would fail.
        assertTrue(result, result.indexOf("返回") > 0);
        assertTrue(host.isFinishing());
    }

    @Test
    public void quitByConfirmingHandsBackAStringWithoutReturn() throws Exception {
        host = Screens.open(2050, new Intent(), results);
        // The quit screen is taken as the content view's first child.
        QuitView view = (QuitView) ((android.view.ViewGroup) host.findViewById(
                android.R.id.content)).getChildAt(0);
        view.getQuitButton().performClick();

        String result = results.get(0);
        // Only a result with 返回 at index 0 or nowhere at all passes this check.
        assertTrue(result, result.indexOf("返回") <= 0);
        assertTrue(host.isFinishing());
    }
}
