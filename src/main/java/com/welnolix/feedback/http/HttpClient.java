/*
 * Sends GET and JSON POST requests asynchronously through the client held by HttpClientHolder and
 * reports the outcome to a ResponseListener. A successful status calls onSuccess with the body. A
 * request that got no answer, or whose body could not be read, calls onFailure with HttpError(-1).
 * Any other status calls onFailure with that code and the body. The callbacks run on OkHttp's
 * threads, so a listener that touches views must switch threads itself.
 */
package com.welnolix.feedback.http;

import com.welnolix.background.remover.network.HttpClientHolder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Asynchronous text requests over the shared OkHttp client; answers come on OkHttp's threads. */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    public interface ResponseListener {
        void onSuccess(String body);

        void onFailure(HttpError error, String message);
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void get(String url, ResponseListener listener) {
        enqueue(new Request.Builder().url(url).build(), listener);
    }

    void enqueue(Request request, ResponseListener listener) {
        HttpClientHolder.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(new HttpError(-1), e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response on every path, including the early return
                // after a read error.
                try (Response r = response) {
                    String body;
                    try {
                        // A missing body is read as an empty string, so onSuccess gets "" rather
                        // than null.
                        body = r.body() == null ? "" : r.body().string();
                    } catch (IOException e) {
                        listener.onFailure(new HttpError(-1), e.getMessage());
                        return;
                    }
                    if (r.isSuccessful()) {
                        listener.onSuccess(body);
                    } else {
                        listener.onFailure(new HttpError(r.code()), body);
                    }
                }
            }
        });
    }

    public void post(String url, String json, ResponseListener listener) {
        // The JSON goes out as UTF-8 with an application/json content type.
        enqueue(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build(), listener);
    }
}
