package app.runtime;

/**
 * Base of the named providers of a config type.
 *
 * @param <T> the config type provided
 */
public abstract class ProviderBase<T> {
  /**
   * The provider's name, fixed at construction.
   */
  public final String name;

  protected ProviderBase(String name) {
    this.name = name;
  }
}
