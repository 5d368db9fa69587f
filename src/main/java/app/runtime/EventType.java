/*
 * Names the two kinds of event a PrivacyEvent reports.
 */
package app.runtime;

public enum EventType {
  CCPA_OPTOUT,
  CONSENT
}
