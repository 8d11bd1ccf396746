/*
 * Callback contract for a check that reports either success or failure, each with a message
 * string.
 */
package com.s360.Extension;

public interface ICheckCallBack {
    void onCheckSuccess(String msg);

    void onCheckFailed(String msg);
}
