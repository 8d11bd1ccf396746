package com.qihoo.gamecenter.sdk.suspend.session;

/**
 * The game the float window runs over, set by QSuspendAgent.init: its app key is the id that
 * the red dot and the float events are kept under.
 */
public class SessionInfo {

    private static final SessionInfo INSTANCE = new SessionInfo();

    private String gameId = "";

    public static SessionInfo getInstance() {
        return INSTANCE;
    }

    public synchronized String getGameId() {
        return gameId;
    }

    public synchronized void setGameId(String gameId) {
        this.gameId = gameId == null ? "" : gameId;
    }
}
