/*
 * Background loop that takes one error at a time from CdnFailover's queue and passes it to
 * handleError until stopped is set; an interrupt leaves error null and the loop simply continues.
 */
package app.cdn;

import android.util.Log;

class ErrorQueueWorker implements Runnable {
    final CdnFailover manager;

    ErrorQueueWorker(CdnFailover manager) {
        this.manager = manager;
    }

    public void run() {
        while (!manager.stopped) {
            FetchError error = null;
            try {
                synchronized (manager.queueLock) {
                    error = manager.errorQueue.take();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Checked again after take() so an error taken after stopping is not handled.
            if (manager.stopped) {
                break;
            }
            if (error != null) {
                CdnFailover.handleError(manager, error.exception, error.code, error.detail);
            }
        }
        Log.e("c.a.c.g", "thread Stop...");
    }
}
