package com.welnolix.background.remover.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The one OkHttp client that the app's requests share. */
public final class HttpClientHolder {
    private static final HttpClientHolder INSTANCE = new HttpClientHolder();
    /**
     * A connection may take up to 15 seconds and each read up to 30; a call that takes longer
     * fails with a timeout.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static HttpClientHolder getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
