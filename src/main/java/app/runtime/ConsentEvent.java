/*
 * Privacy event that wraps a payload and reports its type as CONSENT.
 */
package app.runtime;

public final class ConsentEvent extends PrivacyEvent {
  public ConsentEvent(PrivacyPayload payload) {
    super(payload);
  }

  @Override
  public final EventType getType() {
    return EventType.CONSENT;
  }
}
