package app.runtime;

/**
 * A privacy event of one type with its payload, posted on the PrivacyEventBus.
 */
public abstract class PrivacyEvent {
  public final PrivacyPayload payload;

  protected PrivacyEvent(PrivacyPayload payload) {
    this.payload = payload;
  }

  /**
   * PrivacyEventBus uses this to label the payload it logs.
   */
  public abstract EventType getType();
}
