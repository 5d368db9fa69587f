/*
 * Told by CdnLoadTask once the saved version files have been read.
 */
package app.cdn;

public interface VersionListener {
    void onVersionLoaded(boolean success, VersionInfo info);
}
