/*
 * Provider typed to CcpaConfig, passing its own name to the base constructor.
 */
package app.runtime;

public final class CcpaProvider extends ProviderBase<CcpaConfig> {
  public CcpaProvider() {
    super("CcpaProvider");
  }
}
