/*
 * Holds consent values keyed by ConsentKey plus an opt-out flag. snapshot copies the flag and
 * wraps the current map in an unmodifiable view, so later changes to the source map still show
 * through.
 */
package app.runtime;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class which holds information about the state of consent
 */
public final class ConsentSnapshot {
  public boolean optedOut;
  protected Map<ConsentKey, String> values;

  /*package*/ ConsentSnapshot() {
    this.values = new HashMap<>();
  }

  /*package*/ final ConsentSnapshot snapshot() {
    return new ConsentSnapshot(Collections.unmodifiableMap(this.values), this.optedOut);
  }

  private ConsentSnapshot(Map<ConsentKey, String> values, boolean optedOut) {
    this.values = values;
    this.optedOut = optedOut;
  }

  @Override
  public final String toString() {
    // Joins the map's text and the flag with no separator.
    return "" + values + optedOut;
  }
}
