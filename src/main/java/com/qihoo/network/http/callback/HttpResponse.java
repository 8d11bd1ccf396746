package com.qihoo.network.http.callback;

/** What a server answered to an {@link com.qihoo.network.HttpUtils} request. */
public class HttpResponse {

    /** The body of the answer. */
    public String body;
}
