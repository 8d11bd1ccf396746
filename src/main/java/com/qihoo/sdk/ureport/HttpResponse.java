/*
 * Mutable holder for one HTTP result: status code, body, headers and error text. UrlHttpClient
 * fills it in, and the response callbacks read it.
 */
package com.qihoo.sdk.ureport;

import java.util.Map;

public final class HttpResponse {
    private String body;
    private Map headers;
    private String errorMessage;
    /**
     * The status stays 0 when none was set, for example when the request threw before fillResponse
     * ran.
     */
    private int statusCode;

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final void setStatusCode(int sc) {
        this.statusCode = sc;
    }

    public final void setHeaders(Map headers) {
        this.headers = headers;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final String getBody() {
        return this.body;
    }

    public final void setBody(String b) {
        this.body = b;
    }

    @Override
    public final String toString() {
        // The headers have no getter, so toString is the only place they appear.
        return "QResponse [statusCode=" + statusCode + ", errmsg="
                + errorMessage + ", headers=" + headers + ", body=" + this.getBody() + "]";
    }
}
