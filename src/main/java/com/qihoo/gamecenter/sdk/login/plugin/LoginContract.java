package com.qihoo.gamecenter.sdk.login.plugin;

/** What the login screens hand back to the game. */
public final class LoginContract {

    private LoginContract() {
    }

    public static final class Result {
        /** The user closed the login: errno -1, which the game reads as cancel. */
        public static final String CANCEL = "{\"errno\":-1}";

        private Result() {
        }
    }
}
