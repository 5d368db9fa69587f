/*
 * Provider typed to ConsentConfig, passing its own name to the base constructor.
 */
package app.runtime;

import c.e.a.ConsentConfig;

public final class ConsentProvider extends ProviderBase<ConsentConfig> {
  public ConsentProvider() {
    super("ConsentProvider");
  }
}
