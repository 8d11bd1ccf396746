/*
 * Sends one GET through HttpClient to a URL with a named host and checks that it reaches the
 * StandInServer endpoint registered under that host and path. The endpoint echoes the appid query
 * parameter back as JSON. The server's record of received requests then shows the method and the
 * other parameters.
 */
package com.qihoo.gamecenter.sdk.common.net;

import static org.junit.Assert.assertEquals;

import com.qihoo.gamecenter.sdk.login.plugin.net.HttpClient;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server is started for each test, and tearDown stops it again.
        server = new StandInServer().start();
        server.endpoint("api.gamebox.example", "/10/popup/activity", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) {
                return "{\"appid\":\"" + request.params().get("appid") + "\"}";
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestForANamedHostGoesToTheStandIn() {
        String answer = HttpClient.get(RuntimeEnvironment.getApplication(),
                "http://api.gamebox.example/10/popup/activity?appid=2001&nonce=7");

        assertEquals("{\"appid\":\"2001\"}", answer);
        List<StandInServer.Request> received = server.received("api.gamebox.example");
        // Exactly one request is recorded under the host, with its nonce parameter intact.
        assertEquals(1, received.size());
        assertEquals("GET", received.get(0).method);
        assertEquals("7", received.get(0).params().get("nonce"));
    }
}
