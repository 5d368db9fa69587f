/*
 * Holds one CCPA opt-out flag as a privacy payload and serializes it into a single-key JSON
 * object.
 */
package app.runtime;

import org.json.JSONException;
import org.json.JSONObject;

public final class CcpaOptOutData extends PrivacyPayload {
  // properties
  public final boolean optedOut;

  public CcpaOptOutData(boolean optout) {
    this.optedOut = optout;
  }

  @Override
  public final JSONObject toJson() throws JSONException {
    JSONObject obj = new JSONObject();
    obj.put("fl.ccpa.optout", optedOut);
    return obj;
  }
}
