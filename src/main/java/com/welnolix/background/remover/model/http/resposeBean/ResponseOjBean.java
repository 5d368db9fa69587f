/*
 * Carries a numeric result code with an untyped data payload, which can be set through setters or
 * at construction; toString renders data through its own toString.
 */
package com.welnolix.background.remover.model.http.resposeBean;

public class ResponseOjBean{

    private int resultCode;
    private Object data;


    public ResponseOjBean() {
    }

    public Object getData() {
        return data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * A null data prints as the text null, since string concatenation converts it.
     */
    @Override
    public String toString() {
        return "ResponseBean{" +
                "resultCode=" + resultCode +
                ", data='" + data + '\'' +
                '}';
    }

    public ResponseOjBean(int resultCode) {
        this.resultCode = resultCode;
    }

    public ResponseOjBean(int resultCode, Object data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
