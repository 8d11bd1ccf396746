package com.qihoo.gamecenter.sdk.common;

/**
 * Results handed to a caller when a call is refused before any screen or task runs, in the
 * error_code / error_msg form of the SDK's results (1: failed).
 */
public class DispatchResult {

    /**
     * Takes the message as its one argument.
     */
    public static final String MESSAGE_FORMAT = "{\"error_code\":1,\"error_msg\":\"%s\"}";

    public static final String NOT_INIT = String.format(MESSAGE_FORMAT, "尚未调用初始化接口");
}
