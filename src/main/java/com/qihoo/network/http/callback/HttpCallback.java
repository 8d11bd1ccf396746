package com.qihoo.network.http.callback;

/** Gets the answer of an {@link com.qihoo.network.HttpUtils} request on the main thread. */
public interface HttpCallback {

    /** @param response the answer, or null when the server could not be reached or did not answer 200 */
    void onResponse(HttpResponse response);
}
