/*
 * Holds an app id and auth key as public fields for a token request, with a toString that prints
 * both values.
 */
package com.welnolix.background.remover.model.http.requestBean;

public class TokenRequestBean {
    public String appid;
    public String authKey;

    public TokenRequestBean(String appid, String authKey) {
        this.appid = appid;
        this.authKey = authKey;
    }

    @Override
    public String toString() {
        return "TokenRequestBean{" +
                "appid='" + appid + '\'' +
                ", authKey='" + authKey + '\'' +
                '}';
    }
}
