/*
 * HTTP callback for the cdn2.json request: a failure re-applies the current provider to rebuild
 * the base URLs, and a reply is handed to DispatchListenerImpl.
 */
package app.cdn;

import com.welnolix.feedback.http.HttpClient;
import com.welnolix.feedback.http.HttpError;

class DispatchResultHandler implements HttpClient.ResponseListener {
    final CdnManager.DispatchListener listener;
    final CdnManager manager;

    DispatchResultHandler(CdnManager manager, CdnManager.DispatchListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void onFailure(HttpError e, String failureStr) {
        manager.applyProvider(manager.provider);
    }

    public void onSuccess(String json) {
        if (listener != null) {
            ((DispatchListenerImpl) listener).handleDispatch(json);
        }
    }
}
