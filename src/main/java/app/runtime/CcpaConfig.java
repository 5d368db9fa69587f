package app.runtime;

/**
 * Config type of the CcpaProvider.
 */
public final class CcpaConfig {
}
