/*
 * Listener for an order query: success and failure both receive the QueryRsp, and cancellation
 * carries nothing.
 */
package com.fentenix.alpha.interfaces.callback;

import com.fentenix.alpha.interfaces.network.protocol.response.QueryRsp;

public interface QueryResultCallback {
    public void onSuccess(QueryRsp response);
    public void onFail(QueryRsp response);
    public void onCancelQuery();

}
