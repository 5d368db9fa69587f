package app.runtime;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data that a privacy event carries, given as JSON.
 */
public abstract class PrivacyPayload {
  /**
   * This is called when the event is posted; PrivacyEventBus logs a throw as an error.
   */
  public abstract JSONObject toJson() throws JSONException;
}
