package com.s360.Extension;

/**
 * The signed-in user as the game knows it.
 */
public class QihooUserInfo {

    private String id;

    public String getId() {
        return id;
    }
}
