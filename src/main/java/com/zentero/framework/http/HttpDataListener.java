package com.zentero.framework.http;

import org.apache.http.Header;

/**
 * Receives the answer of a BaseHttpRequest, on the main thread.
 */
public interface HttpDataListener {

    /** The server answered 200; response is the body as a JSONObject, or the text if it is not JSON. */
    void onSuccess(Header[] headers, Object response);

    /** No usable answer: statusCode is the HTTP status, or 0 when the server was not reached. */
    void onFailure(int statusCode, String error);
}
