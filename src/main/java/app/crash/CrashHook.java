/*
 * Installs crash capture in developer builds only. It builds a dynamic proxy for a collector
 * interface loaded by name, passes it to a capturer class's static init, and starts the ANR
 * watchdog thread. Proxy calls whose first argument is a Throwable are sent to CrashRecorder.
 * setAppName supplies the name the watchdog attaches to ANR reports.
 */
package app.crash;

import android.app.Application;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class CrashHook {

    static volatile String appName;

    public static void install(boolean isDev, Application application) {
        if (!isDev) {
            return;
        }

        // Reflection failures, for example when those classes cannot be found, are only printed,
        // and the watchdog still starts.
        try {
            CrashProxyHandler handler = new CrashProxyHandler();

            Class<?> collector = Class.forName("com.lightcone.capturer.CrashCollector");
            Object collectorProxy = Proxy.newProxyInstance(collector.getClassLoader(), new Class<?>[]{collector}, handler);

            Class<?> capturerClazz = Class.forName("com.lightcone.capturer.Capturer");
            Method init = capturerClazz.getDeclaredMethod("init", collector);
            init.invoke(capturerClazz, collectorProxy);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new Thread(new AnrWatchdog()).start();
    }

    public static void setAppName(String appName) {
        CrashHook.appName = appName;
    }

    private static class CrashProxyHandler implements InvocationHandler {

        @Override
        public Object invoke(Object o, Method method, Object[] args) {
            if (args == null || args.length == 0) {
                Log.e("CrashDebugger", "invoke: args is null");
                return null;
            }

            if (args[0] instanceof Throwable) {
                Throwable t = (Throwable) args[0];
                CrashRecorder.getInstance().reportCrash(t, null);
                // Blocks the calling thread for half a second after queuing the report, while the
                // recorder's single worker thread saves it.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
