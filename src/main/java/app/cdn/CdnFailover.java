/*
 * Counts download errors on this app's CDN URLs and, when too many pile up within a 30-second
 * window, switches the app to another CDN provider. Errors arrive through enqueueError into a
 * bounded queue that a background ErrorQueueWorker thread drains, calling handleError for each
 * one. handleError first walks the providers parsed from the bundled ad.json asset, then the
 * server-supplied list that FetchResultHandler fills, and tells the FailoverListener about each
 * switch. A main-thread CountDownTimer zeroes the error count every 30 seconds, and the second
 * time every provider is used up, onAllFailed fires and the worker stops.
 */
package app.cdn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.analytics.EventTracker;
import com.welnolix.background.remover.util.FileUtils;
import com.common.utils.JsonUtils;

import com.welnolix.feedback.http.HttpClient;
import com.lightcone.utils.EncryptShaderUtil;

import java.io.IOException;
import java.net.HttpRetryException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

class CdnFailover {
    /**
     * Guards errorCount, which the worker thread increments while the main-thread timer and the
     * switch paths reset it.
     */
    private final Object errorLock = new Object();
    /**
     * Guards loadedCount, which FetchResultHandler failure callbacks increment.
     */
    final Object loadedLock = new Object();
    /**
     * Held by the worker around its blocking take(), and by the switch code around clear().
     */
    final Object queueLock = new Object();
    /**
     * Bounded to 30 entries, so offer() in enqueueError drops new errors once it is full instead
     * of blocking the caller.
     */
    LinkedBlockingQueue<FetchError> errorQueue;
    private Thread workerThread;
    volatile boolean stopped;
    private List<CdnProvider> providers;
    /**
     * Providers already switched to, from either list; the contains() checks skip them until
     * onExhausted clears the list for its single retry round.
     */
    private List<CdnProvider> failedProviders = new ArrayList<>();
    /**
     * Set by the first non-empty do.json reply; later replies are then ignored.
     */
    volatile boolean ready = false;
    /**
     * The first onExhausted call sets this and grants one more round over both lists; the second
     * call abandons.
     */
    private boolean retried = false;
    /**
     * Once true, handleError ignores every further error.
     */
    private boolean abandoned = false;
    /**
     * Makes the do.json request round happen at most once.
     */
    private boolean jsonFallbackTried = false;
    private volatile int errorCount = 0;
    /**
     * Counts failed do.json requests; handleError compares it with the bundled provider count to
     * tell when all of them have failed.
     */
    volatile int loadedCount = 0;
    private Handler handler;
    private CountDownTimer popupTimer;
    private String userAgent;
    List<CdnProvider> serverProviders;
    private FailoverListener listener;
    private int retryCount = 0;

    CdnFailover() {
        getProviders();
        refreshUserAgent();
        startTimer();
        // Created before the worker thread starts, because the worker's first take() reads this
        // field.
        errorQueue = new LinkedBlockingQueue<>(30);
        if (workerThread == null) {
            workerThread = new Thread(new ErrorQueueWorker(this));
            workerThread.start();
        }
    }

    /**
     * Runs on the worker thread for each queued error: it derives an error code, drops errors that
     * do not count, and at 10 counted errors tries the next provider.
     */
    static void handleError(CdnFailover manager, IOException exception, int code, String detail) {
        // Only errors without a URL or from this app's CDN URLs are counted.
        if (TextUtils.isEmpty(detail)
                || detail.contains(CdnManager.getInstance().getSelfDispatchUrl())
                || detail.contains(CdnManager.getInstance().getSelfSrcUrl())
                || detail.contains(CdnManager.getInstance().getOtherDispatchUrl())
                || detail.contains(CdnManager.getInstance().getOtherSrcUrl())) {
            int errCode = code;
            // With no HTTP status (code <= 0), the exception type picks a code from 10001 to
            // 10005; any other exception gives -1, which the check below drops. A null exception
            // with code 0 keeps 0 and is counted.
            if (exception != null && errCode <= 0) {
                if (exception instanceof SocketException) {
                    errCode = 10001;
                } else if (exception instanceof SocketTimeoutException) {
                    errCode = 10002;
                } else if (exception instanceof UnknownServiceException) {
                    errCode = 10003;
                } else if (exception instanceof HttpRetryException) {
                    errCode = 10004;
                } else if (exception instanceof ProtocolException) {
                    errCode = 10005;
                } else {
                    errCode = -1;
                }
            }
            // Reads the context that AppBootstrap.init stores in AppHelper.
            ConnectivityManager connMgr = (ConnectivityManager) androidx.core.app.AppHelper.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            boolean networkOn = networkInfo != null && networkInfo.isConnected();
            // Counted only while a network is connected and the code is not 404, not negative and
            // not 2xx; for example 503 or 10002 counts, while 404, 204 and -1 do not.
            if (networkOn && errCode != 404 && errCode >= 0 && (errCode < 200 || errCode >= 300)) {
                if (!manager.abandoned) {
                    synchronized (manager.errorLock) {
                        manager.errorCount = manager.errorCount + 1;
                    }
                    // Ten counted errors before the timer clears the count trigger a switch.
                    if (manager.errorCount >= 10) {
                        // Switch to the first bundled provider not tried yet.
                        boolean switched = false;
                        if (manager.getProviders() != null) {
                            for (CdnProvider provider : manager.getProviders()) {
                                if (!manager.failedProviders.contains(provider)) {
                                    manager.failedProviders.add(provider);
                                    EventTracker.logEvent("DownloadError_transCDN_" + provider.name);
                                    synchronized (manager.errorLock) {
                                        manager.errorCount = 0;
                                    }
                                    synchronized (manager.queueLock) {
                                        manager.errorQueue.clear();
                                    }
                                    if (manager.listener != null) {
                                        manager.listener.onSwitchProvider(provider);
                                    }
                                    switched = true;
                                    break;
                                }
                            }
                        }
                        // No untried bundled provider is left, so the server list is used, and it
                        // is requested first if it has not arrived yet.
                        if (!switched) {
                            if (manager.serverProviders == null || manager.serverProviders.isEmpty()) {
                                // The first time, requests this app's gzy/do.json from every
                                // bundled provider's dispatch host; the timestamp query changes on
                                // each call.
                                if (!manager.jsonFallbackTried) {
                                    EventTracker.logEvent("DownloadError_jsonorigin");
                                    manager.jsonFallbackTried = true;
                                    for (CdnProvider bundledProvider : manager.getProviders()) {
                                        if (bundledProvider != null) {
                                            String dispatchFilePath = bundledProvider.dispatchUrl + CdnManager.getInstance().getSelfName() + "/gzy/do.json?v=" + System.currentTimeMillis();
                                            HttpClient.getInstance().get(dispatchFilePath, new FetchResultHandler(manager));
                                        }
                                    }
                                } else if (manager.loadedCount >= manager.providers.size()) {
                                    manager.onExhausted();
                                }
                            } else if (manager.trySwitchServer()) {
                                switched = true;
                            } else {
                                manager.onExhausted();
                            }
                        } else {
                            switched = true;
                        }
                        // Restarts the reset timer so the new provider starts with a fresh
                        // 30-second window.
                        if (switched) {
                            manager.startTimer();
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts to the main looper, where startTimer creates the timer; the handler is created lazily.
     */
    private void cancelTimer() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            public void run() {
                if (popupTimer != null) {
                    popupTimer.cancel();
                    popupTimer = null;
                }
            }
        });
    }

    /**
     * Parses the asset on first use, parses it again while the list is empty, and never returns
     * null.
     */
    private List<CdnProvider> getProviders() {
        if (providers == null || providers.isEmpty()) {
            providers = (List) JsonUtils.parse(EncryptShaderUtil.instance.getShaderStringFromAsset("ad.json"), ArrayList.class, CdnProvider.class);
        }
        if (providers == null) {
            providers = new ArrayList<>();
        }
        return providers;
    }

    /**
     * Posts to the main looper and replaces any running timer. The Long.MAX_VALUE duration keeps
     * it ticking for as long as it runs.
     */
    private void startTimer() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            public void run() {
                if (popupTimer != null) {
                    popupTimer.cancel();
                }
                // Resets the error count every 30 seconds.
                popupTimer = new CountDownTimer(Long.MAX_VALUE, 30000) {
                    public void onTick(long l) {
                        synchronized (errorLock) {
                            errorCount = 0;
                        }
                    }

                    public void onFinish() {
                    }
                };
                popupTimer.start();
            }
        });
    }

    /**
     * A fresh random 32-hex-digit value (a UUID without dashes) plus a fixed suffix; it is made
     * again at the start of the retry round.
     */
    private void refreshUserAgent() {
        userAgent = "" + UUID.randomUUID().toString().replace("-", "") + " Xiaochaihu/1.0.20201228";
    }

    /**
     * The first call resets the count, makes a new user agent and clears failedProviders so both
     * lists are walked again. The second call cancels the timer, marks this object abandoned,
     * notifies onAllFailed and stops the worker.
     */
    private void onExhausted() {
        if (!retried) {
            synchronized (errorLock) {
                errorCount = 0;
            }
            refreshUserAgent();
            failedProviders.clear();
            retried = true;
            return;
        }
        EventTracker.logEvent("DownloadError_popup");
        cancelTimer();
        abandoned = true;
        if (listener != null) {
            listener.onAllFailed();
        }
        // This runs on the worker thread inside handleError, so the worker loop sees stopped as
        // soon as handleError returns and exits. Queued errors are discarded.
        stopped = true;
        errorQueue.clear();
    }

    /**
     * Picks the first server provider not yet used, with the same reset and notify steps as a
     * bundled switch; returns false when none is left.
     */
    private boolean trySwitchServer() {
        if (serverProviders != null && !serverProviders.isEmpty()) {
            Iterator it = serverProviders.iterator();
            while (it.hasNext()) {
                CdnProvider provider = (CdnProvider) it.next();
                if (!failedProviders.contains(provider)) {
                    failedProviders.add(provider);
                    synchronized (errorLock) {
                        errorCount = 0;
                    }
                    synchronized (queueLock) {
                        errorQueue.clear();
                    }
                    if (listener != null) {
                        listener.onSwitchProvider(provider);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An empty name means "gzy". A name not in the bundled list falls back to ALIYUN when
     * FileUtils reports a language or region match, and to GZY otherwise.
     */
    CdnProvider findProvider(String name) {
        if (TextUtils.isEmpty(name)) {
            name = "gzy";
        }
        for (CdnProvider p : getProviders()) {
            if (name.equals(p.name)) {
                return p;
            }
        }
        return (FileUtils.isLanguageMatch() || FileUtils.isRegionMatch()) ? CdnProvider.ALIYUN : CdnProvider.GZY;
    }

    String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            refreshUserAgent();
        }
        return userAgent;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Returns without waiting when the queue is full; the error is then lost.
     */
    void enqueueError(IOException e, int statusCode, String url) {
        try {
            errorQueue.offer(new FetchError(e, statusCode, url));
        } catch (NullPointerException e4) {
            e4.printStackTrace();
        }
    }

    void setListener(FailoverListener failoverListener) {
        listener = failoverListener;
    }

    /**
     * Both callbacks are called from handleError, so they run on the worker thread.
     */
    interface FailoverListener {
        void onSwitchProvider(CdnProvider provider);

        void onAllFailed();
    }
}
