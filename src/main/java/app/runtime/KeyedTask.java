package app.runtime;

/**
 * A task submitted to a KeyedTaskExecutor under a key.
 */
public abstract class KeyedTask extends Task {
}
