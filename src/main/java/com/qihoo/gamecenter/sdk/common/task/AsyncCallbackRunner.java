package com.qihoo.gamecenter.sdk.common.task;

import android.os.AsyncTask;

/**
 * Runs one request off the main thread (an AsyncTask taking String parameters) and hands its
 * result to a DataCallback on the main thread: code 0 with the parsed result when the server
 * answered, -1 with the reason when it could not be reached. A cancelled run reports nothing.
 */
public abstract class AsyncCallbackRunner<T> extends AsyncTask<String, Void, T> {

    /** The one callback of the SDK's requests. */
    public interface DataCallback<T> {
        void onResult(int code, String msg, T data);
    }

    private final DataCallback<T> callback;
    private int code;
    private String msg = "";

    protected AsyncCallbackRunner(DataCallback<T> callback) {
        this.callback = callback;
    }

    /** Does the request on the background thread and gives its result. */
    protected abstract T doRequest(String... params) throws Exception;

    @Override
    protected final T doInBackground(String... params) {
        try {
            return doRequest(params);
        } catch (Exception e) {
            code = -1;
            msg = String.valueOf(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        if (callback != null) {
            callback.onResult(code, msg, result);
        }
    }
}
