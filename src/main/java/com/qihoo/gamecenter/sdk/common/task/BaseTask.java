package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;

/** What a query hands its answer to, on the main thread: the server's text, or null. */
public abstract class BaseTask {

    public abstract void onQueryResult(String result, Context context);
}
