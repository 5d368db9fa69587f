/*
 * Handles each do.json reply requested by CdnFailover. A failure increments loadedCount; the first
 * non-empty success is parsed into serverProviders and sets ready, so later replies are ignored.
 */
package app.cdn;

import android.text.TextUtils;

import com.common.utils.JsonUtils;

import com.welnolix.feedback.http.HttpClient;
import com.welnolix.feedback.http.HttpError;

import java.util.ArrayList;
import java.util.List;

class FetchResultHandler implements HttpClient.ResponseListener {
    final CdnFailover monitor;

    FetchResultHandler(CdnFailover monitor) {
        this.monitor = monitor;
    }

    public void onFailure(HttpError e, String failureStr) {
        synchronized (monitor.loadedLock) {
            monitor.loadedCount = monitor.loadedCount + 1;
        }
    }

    public void onSuccess(String json) {
        if (!TextUtils.isEmpty(json) && !monitor.ready) {
            monitor.serverProviders = (List) JsonUtils.parse(json, ArrayList.class, CdnProvider.class);
            monitor.ready = true;
        }
    }
}
