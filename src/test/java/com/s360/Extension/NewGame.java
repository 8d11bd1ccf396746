package com.s360.Extension;

import com.qihoo.gamecenter.sdk.pay.DispatcherPay;

import java.io.PrintStream;
import java.lang.reflect.Field;

import airhost.AirHost;

/**
 * Starts a game on the AIR host as a new process would: the tests share one process, so what the
 * extension and the SDK keep for the process (S360Function's one init, the screens' activity) is
 * set back first.
 */
final class NewGame {

    private NewGame() {
    }

    static AirHost start(PrintStream out) throws Exception {
        Field inited = S360Function.class.getDeclaredField("isInited");
        inited.setAccessible(true);
        inited.set(null, false);
        DispatcherPay.clearActivityRef();
        AirHost host = new AirHost(out);
        host.start();
        return host;
    }
}
