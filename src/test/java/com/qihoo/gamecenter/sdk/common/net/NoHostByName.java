package com.qihoo.gamecenter.sdk.common.net;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Robolectric runs this before each test (META-INF/services): until a test starts a stand-in
 * server, the server setting points at a port of this machine where nothing listens, so that the
 * SDK's requests fail at once and none goes to a host by its name. A stopped stand-in leaves the
 * setting at its own port, where nothing listens either.
 */
public class NoHostByName implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (System.getProperty(ServerSetting.PROPERTY) != null) {
            return;
        }
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(ServerSetting.PROPERTY, "127.0.0.1:" + free.getLocalPort());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
