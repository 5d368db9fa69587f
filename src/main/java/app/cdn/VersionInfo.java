/*
 * Wraps a parsed v.json object that maps resource paths to version strings; getVersionValue
 * returns an empty string when the key is missing or getString fails.
 */
package app.cdn;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo {
    private JSONObject json;

    public VersionInfo(JSONObject json) {
        this.json = json;
    }

    public String getVersionValue(String path) {
        if (json.has(path)) {
            try {
                return json.getString(path);
            } catch (JSONException e) {
                return "";
            }
        }
        return "";
    }

    public boolean hasKey(String path) {
        return json.has(path);
    }
}
