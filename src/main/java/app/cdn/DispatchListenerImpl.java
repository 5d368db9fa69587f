/*
 * Applies the cdn2.json reply. Non-empty dispatch and src host names become https base URLs, saved
 * through applyOnlineUrls; anything else re-applies the current provider.
 */
package app.cdn;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DispatchListenerImpl implements CdnManager.DispatchListener {
    final CdnManager manager;

    DispatchListenerImpl(CdnManager manager) {
        this.manager = manager;
    }

    void handleDispatch(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("dispatch") && obj.has("src")) {
                String onlineDispatch = obj.getString("dispatch");
                String onlineSrc = obj.getString("src");
                if (TextUtils.isEmpty(onlineDispatch) || TextUtils.isEmpty(onlineSrc)) {
                    manager.applyProvider(manager.provider);
                    return;
                }
                manager.applyOnlineUrls(String.format("https://%s/", onlineDispatch), String.format("https://%s/", onlineSrc));
                return;
            }
            manager.applyProvider(manager.provider);
        } catch (JSONException e) {
            manager.applyProvider(manager.provider);
            e.printStackTrace();
        }
    }
}
