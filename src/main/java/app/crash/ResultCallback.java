/*
 * Receives one asynchronous result; CrashRecorder calls it on its worker thread.
 */
package app.crash;

public interface ResultCallback<T> {
    void onResult(T result);
}
