/*
 * Receives a RecordManager query result; called on its worker thread.
 */
package app.analytics.debug;

public interface ResultCallback<T> {
    void onResult(T data);
}
