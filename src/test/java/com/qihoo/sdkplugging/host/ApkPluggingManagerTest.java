/*
 * Starts the ApkPluggingManager singleton against cloud plugin configs served by a StandInServer,
 * then checks the init error code and message it records. loadPlugins drives init from a plain
 * activity and pumps the main looper until the load-finished callback fires. Only then does it
 * read mPluginInfo.mPluginInitErrCode. Because the manager is shared across tests, tearDown
 * uninits it before stopping the server.
 */
package com.qihoo.sdkplugging.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApkPluggingManagerTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
    }

    @After
    public void tearDown() {
        ApkPluggingManager.getInstance().uninitPlugging();
        server.stop();
    }

    @Test
    public void cloudConfigThatClosesTheMainPluginLeavesNoneRunning() throws Exception {
        // Main plugin id 1 comes back with closed set to 1, which init reports as error code 1.
        server.pluginConf("{\"plugins\":[{\"id\":1,\"version\":660,\"closed\":1}]}");

        assertEquals(1, loadPlugins());
        assertTrue(ApkPluggingManager.getInitErrorInfo().contains("云控主插件关闭"));
    }

    @Test
    public void openMainPluginThatCannotRunIsReportedAndTheCallerCalledBack() throws Exception {
        // The same plugin left open gives code 3, and the manager then says no plugin can work.
        server.pluginConf("{\"plugins\":[{\"id\":1,\"version\":660}]}");

        assertEquals(3, loadPlugins());
        assertTrue(ApkPluggingManager.getInitErrorInfo().contains("无可运行插件(ID:1)"));
        assertTrue(!ApkPluggingManager.getInstance().isPluginCanWork());
    }

    /** Starts the host as the SDK does and waits for its callback; gives the init error code. */
    private int loadPlugins() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback set a flag that the waiting loop below
        // can read.
        final boolean[] finished = {false};
        ApkPluggingManager manager = ApkPluggingManager.getInstance();
        // The boolean return is asserted true, yet the error code is only read after onLoadFinish
        // has fired.
        assertTrue(manager.initApkPluggingManager(activity, new PluggingCommandCallback() {
            @Override
            public Object doPluggingCommand(Integer dst, Integer src, Integer command, Object param) {
                return null;
            }
        }, new ApkPluggingManager.LoadPluggingCallBack() {
            @Override
            public void onLoadFinish() {
                finished[0] = true;
            }

            @Override
            public void onLoadInitData(String initData) {
            }
        }));
        // Waits up to 200 rounds of 50 ms (about 10 s), idling the main looper each round so
        // callbacks posted there can run. The assertion after the loop fails if the callback never
        // came.
        for (int i = 0; i < 200 && !finished[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(finished[0]);
        return manager.mPluginInfo.mPluginInitErrCode;
    }
}
