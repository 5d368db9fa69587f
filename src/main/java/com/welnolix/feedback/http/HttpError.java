package com.welnolix.feedback.http;

/** Why a request failed: -1 when no answer came, else the server's status code. */
public class HttpError {
    /**
     * Either -1 or an HTTP status outside 200–299, as HttpClient builds it.
     */
    public final int code;

    public HttpError(int code) {
        this.code = code;
    }
}
