package com.welnolix.background.remover.model.http.resposeBean;

/**
 * A result code with its message.
 */
public class ResponseBean {
    /**
     * Public fields with no setters; the constructor fills both at once.
     */
    public int code;
    public String msg;

    public ResponseBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
