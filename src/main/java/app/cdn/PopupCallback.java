/*
 * Notified by CdnManager when CdnFailover gives up on every provider.
 */
package app.cdn;

public interface PopupCallback {
    void onPopup();
}
