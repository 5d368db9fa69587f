package app.runtime;

public final class CcpaOptOutEvent extends PrivacyEvent {
  private CcpaOptOutEvent(PrivacyPayload payload) {
    super(payload);
  }

  /**
   * Sets the optout flag for Ccpa
   * true : opt-out of providing data
   * false: allow providing data
   * @param optout the opt-out flag
   */
  public static void sendCcpaOptOut(boolean optout) {
    // The constructor is private, so this is the only way to create and post an opt-out event.
    PrivacyEventBus.getInstance().post(new CcpaOptOutEvent(new CcpaOptOutData(optout)));
  }

  @Override
  public final EventType getType() {
    // Identifies this event as the CCPA opt-out kind.
    return EventType.CCPA_OPTOUT;
  }
}
