package app.runtime;

/**
 * Key of a consent value in a ConsentSnapshot.
 */
public final class ConsentKey {
}
