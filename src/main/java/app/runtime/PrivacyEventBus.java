package app.runtime;

import org.json.JSONException;

/**
 * Takes the privacy events; nothing subscribes to them, so each is logged with its payload.
 */
public final class PrivacyEventBus {
  private static final PrivacyEventBus INSTANCE = new PrivacyEventBus();

  public static PrivacyEventBus getInstance() {
    return INSTANCE;
  }

  public void post(PrivacyEvent event) {
    try {
      // A payload whose toJson throws is logged as an error, so post never throws JSONException.
      AgentLog.logDebug("PrivacyEventBus", event.getType() + " " + event.payload.toJson());
    } catch (JSONException e) {
      AgentLog.logErrorWithStack("PrivacyEventBus", "Bad payload for " + event.getType(), e);
    }
  }
}
