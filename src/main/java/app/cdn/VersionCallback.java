/*
 * Receives fetchVersion's result: true with the parsed version map, or false with null.
 */
package app.cdn;

public interface VersionCallback {
    void onVersionLoaded(boolean success, VersionInfo info);
}
