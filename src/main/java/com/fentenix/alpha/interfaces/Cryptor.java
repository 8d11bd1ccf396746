package com.fentenix.alpha.interfaces;

/**
 * The pay hub's request encryption settings.
 */
public final class Cryptor {

    private Cryptor() {
    }

    /** How often a request that got no usable answer is sent again. */
    public static final class RSAConfig {

        private static final RSAConfig INSTANCE = new RSAConfig();

        private int repeatTimes = 2;

        public static RSAConfig instance() {
            return INSTANCE;
        }

        public int getRepeatTimes() {
            return repeatTimes;
        }
    }
}
