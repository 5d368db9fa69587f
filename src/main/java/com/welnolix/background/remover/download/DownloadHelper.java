/*
 * Downloads a url to a local file on OkHttp's threads and reports progress and outcome through a
 * callback, keyed by url. startDownload checks the per-url state so that a url already downloading
 * or done is not fetched twice, then enqueues the request with a user agent taken from CdnManager.
 * The body is streamed into localPath plus "temp", which is renamed onto localPath only after the
 * whole body is written. Fetch errors are also reported to CdnManager. The states map keeps each
 * url's last outcome for the life of the process.
 */
package com.welnolix.background.remover.download;

import com.welnolix.background.remover.network.HttpClientHolder;
import com.welnolix.background.remover.util.FileUtils;
import com.welnolix.background.remover.util.Logger;

import app.cdn.CdnManager;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Process-wide downloader that keeps per-url callbacks and download states in synchronized maps.
 */
public class DownloadHelper {
    private static DownloadHelper instance;

    private DownloadHelper() {
    }

    public static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Shared OkHttp client, taken from HttpClientHolder when the singleton is created.
     */
    private OkHttpClient client = HttpClientHolder.getInstance().getClient();

    /**
     * Holds one callback per url; a later caller replaces the earlier one, and the entry is
     * removed when the download ends.
     */
    private Map<String, DownloadCallback> callbacks = Collections.synchronizedMap(new HashMap<>());
    /**
     * Last known state per url; entries are never removed, so SUCCESS and FAIL stay in place for
     * later calls.
     */
    private Map<String, DownloadState> states = Collections.synchronizedMap(new HashMap<>());

    public void download(final String tag, final String url, final String localPath, final DownloadCallback callback) {
        // Always passes overwrite as true.
        this.startDownload(tag, url, localPath, true, callback);
    }

    /**
     * A null url does nothing. An entry in progress only swaps in the new callback, so the earlier
     * caller stops getting updates. An entry already done reports SUCCESS at once, with zero
     * sizes; a failed one is fetched again.
     */
    public void startDownload(final String tag, final String url, final String localPath, final boolean overwrite, final DownloadCallback callback) {
        DownloadState downloadState = this.states.get(url);
        if (url == null) {
            return;
        }
        if (downloadState != null && downloadState != DownloadState.FAIL) {
            if (downloadState == DownloadState.ING) {
                this.callbacks.put(url, callback);
            } else if (downloadState == DownloadState.SUCCESS) {
                callback.onStateChanged(tag, 0L, 0L, DownloadState.SUCCESS);
            }
            return;
        }

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeader("User-Agent", CdnManager.getInstance().getUserAgent());
        final Request request = builder.build();

        // The callback and the ING state are recorded before enqueueing, so a second call for the
        // same url sees the download in progress.
        this.callbacks.put(url, callback);
        this.states.put(url, DownloadState.ING);
        final long startTime = System.currentTimeMillis();
        // enqueue runs the request asynchronously, and both methods below run on OkHttp's
        // dispatcher threads, not on the caller's thread.
        this.client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure has no HTTP status, so -1 is passed as the code.
                CdnManager.getInstance().onFetchError(e, -1, url);
                DownloadHelper.this.states.put(url, DownloadState.FAIL);
                DownloadCallback callback = DownloadHelper.this.callbacks.remove(url);
                if (callback != null) {
                    callback.onStateChanged(tag, 0L, 0L, DownloadState.FAIL);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The current callback for the url: a later caller may have swapped it in.
                DownloadCallback callback = DownloadHelper.this.callbacks.get(url);

                File destFile = new File(localPath);
                // overwrite decides only whether an existing file is deleted before the transfer
                // starts.
                if (destFile.exists() && overwrite) {
                    destFile.delete();
                }
                File tempFile = new File(localPath + "temp");
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                FileUtils.deleteFile(tempFile.getAbsolutePath());
                // Creates missing parent directories so the temp file can be opened.
                tempFile.getParentFile().mkdirs();

                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    // contentLength is -1 when the server sends no length, and that value then
                    // appears as total in the progress reports.
                    long fileSize = response.body().contentLength();
                    if (!response.isSuccessful()) {
                        Logger.debugLog("DownloadHelper", "onResponse error:" + response.code());
                        CdnManager.getInstance().onFetchError(null, response.code(), url);
                        DownloadHelper.this.states.put(url, DownloadState.FAIL);
                        callback = DownloadHelper.this.callbacks.remove(url);
                        if (callback != null) {
                            // A total of -1 marks an HTTP error and -2 an I/O error, which lets
                            // callers tell these FAIL reports apart from the 0 sent on transport
                            // failure.
                            callback.onStateChanged(tag, 0L, -1, DownloadState.FAIL);
                        }
                        return;
                    }
                    inputStream = response.body().source().inputStream();
                    fileOutputStream = new FileOutputStream(tempFile);
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    long current = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                        current += len;
                        // The callback is read again for each chunk, so one swapped in by a later
                        // startDownload gets the remaining progress. With a 2048-byte buffer, a 1
                        // MB body gives at least 512 reports.
                        callback = DownloadHelper.this.callbacks.get(url);
                        if (callback != null) {
                            callback.onStateChanged(tag, current, fileSize, DownloadState.ING);
                        }
                    }
                    fileOutputStream.flush();
                    inputStream.close();
                    fileOutputStream.close();
                    // The rename happens only after both streams are closed; any file still at the
                    // destination is deleted first so the temp file can take its place.
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    tempFile.renameTo(destFile);
                    DownloadHelper.this.states.put(url, DownloadState.SUCCESS);
                    callback = DownloadHelper.this.callbacks.get(url);
                    if (callback != null) {
                        callback.onStateChanged(tag, fileSize, fileSize, DownloadState.SUCCESS);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    DownloadHelper.this.states.put(url, DownloadState.FAIL);
                    // On an I/O error the partial temp file, and the destination when overwrite is
                    // set, are deleted before FAIL is reported.
                    if (destFile.exists() && overwrite) {
                        destFile.delete();
                    }
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    callback = DownloadHelper.this.callbacks.get(url);
                    if (callback != null) {
                        callback.onStateChanged(tag, 0L, -2, DownloadState.FAIL);
                    }
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e1) {

                    }
                }


                // Reached after success or an I/O error; the non-success path has already removed
                // its callback and returned.
                DownloadHelper.this.callbacks.remove(url);
            }
        });
    }


    /**
     * current and total are byte counts, apart from the negative error totals and the zeros sent
     * with FAIL and with an immediate SUCCESS, which runs on the caller's thread.
     */
    public interface DownloadCallback {

        void onStateChanged(String tag, long current, long total, DownloadState state);

    }

}
