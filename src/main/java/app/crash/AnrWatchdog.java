/*
 * Detects main-thread stalls: each loop posts a message whose handler bumps tickCount, sleeps five
 * seconds, and reports the main thread's stack to CrashRecorder if the count did not move.
 */
package app.crash;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class AnrWatchdog implements Runnable {

    private volatile int tickCount = 0;

    private volatile int lastAnrCount = -1;

    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            tickCount++;
        }
    };


    @Override
    public void run() {
        while (true) {
            int curTick = tickCount;

            mainHandler.sendMessage(Message.obtain());
            try {
                Thread.currentThread().sleep(5 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // An unchanged count means the main looper did not handle the posted message within
            // five seconds. Comparing against lastAnrCount keeps one long stall from being
            // reported again on every later loop.
            if (tickCount == curTick && tickCount != lastAnrCount) {
                // 卡住了
                Log.e("CrashDebugger", "run: ANR happened");
                lastAnrCount = tickCount;

                Thread mainThread = Looper.getMainLooper().getThread();
                try {
                    CrashRecorder.getInstance().reportAnr(CrashHook.appName, mainThread.getStackTrace());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
