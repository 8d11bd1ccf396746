package com.qihoo.gamecenter.sdk.common.net;

import com.qihoo.gamecenter.sdk.common.netdiagnose.NetDiagnoser;

/**
 * The SDK's network side: holds the diagnoser that checks the network when requests fail.
 */
public final class NetManager {

    private static final NetManager INSTANCE = new NetManager();
    private NetDiagnoser diagnoser;

    private NetManager() {
    }

    public static NetManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setDiagnoser(NetDiagnoser diagnoser) {
        this.diagnoser = diagnoser;
    }
}
