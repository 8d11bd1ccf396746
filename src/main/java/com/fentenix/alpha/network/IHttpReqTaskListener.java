package com.fentenix.alpha.network;

import org.json.JSONObject;

/**
 * Receives a HttpReqTask's outcome on the main thread: the answer (with "Code") or the error JSON.
 */
public interface IHttpReqTaskListener {

    void onPreExecute();

    void onPostExecute(JSONObject object);

    void onError(JSONObject object);

    void dismissPD();
}
