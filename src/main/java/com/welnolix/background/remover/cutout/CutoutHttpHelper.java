/*
 * Removes image backgrounds through a remote service on a background thread. cutoutImages reads
 * the base address, then sends each source file through cutout, which fetches a token first when
 * none is stored and parses every answer through call. The cut images are held in memory and
 * written to disk by writeResults only after every request has succeeded. A static generation
 * counter shared by all batches decides whether a batch's answer is still wanted; it is checked
 * before each upload and again before writing.
 */
package com.welnolix.background.remover.cutout;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.common.utils.JsonUtils;
import com.welnolix.background.remover.App;
import com.welnolix.background.remover.model.http.requestBean.TokenRequestBean;
import com.welnolix.background.remover.model.http.resposeBean.ResponseBase;
import com.welnolix.background.remover.model.http.resposeBean.ResponseOjBean;
import com.welnolix.background.remover.model.impl.Callback;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.network.HttpClientHolder;
import com.welnolix.background.remover.prefs.UserPrefs;
import com.welnolix.background.remover.service.StoragePaths;
import com.welnolix.background.remover.util.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The network half of the cutout. Each source file is posted to {@code <base>cutout} with the
 * device's token; the service answers a ResponseOjBean whose data is the cut image (Base64 PNG,
 * same size, background transparent). The images are written under {@code <temp>/cutout/} with
 * the source's file name and the callback gets their paths, or null when any request fails.
 * The token comes from {@code <base>token} (TokenRequestBean) and is kept in UserPrefs; an
 * UNAUTHORIZED answer gets a new one once. The base address is the one setting
 * {@code cutout_url} in the prefs file {@code cutout_sp_file}.
 */
public class CutoutHttpHelper {
    public static final String SP_FILE = "cutout_sp_file";
    public static final String KEY_URL = "cutout_url";
    /**
     * Media type of the token request's JSON body; the image upload uses IMAGE so the file goes as
     * raw bytes.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType IMAGE = MediaType.parse("application/octet-stream");
    /**
     * Generation number: each batch captures it at start and is abandoned once the value differs.
     */
    private static final AtomicInteger requestCounter = new AtomicInteger(0);

    /**
     * Requests started before this call drop their answers: no files are written and the callback
     * gets null.
     */
    public static void bumpRequestCounter() {
        requestCounter.incrementAndGet();
    }

    public static void cutoutImages(List<MediaInfo> infos, Callback callback) {
        // Captured on the caller's thread, so a bump made right after this call still cancels the
        // batch.
        final int request = requestCounter.get();
        ThreadUtils.runInBackground(() -> {
            List<byte[]> images = new ArrayList<>();
            try {
                // Read once per batch, so a changed address applies to the next batch. When it is
                // unset, the loop gives null at its first item, but an empty infos list still
                // reaches writeResults and yields an empty list.
                String base = App.context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).getString(KEY_URL, null);
                for (MediaInfo info : infos) {
                    // Checked before every file, so a cancel stops further uploads and discards
                    // the images already fetched.
                    if (base == null || request != requestCounter.get()) {
                        images = null;
                        break;
                    }
                    // Passing true allows one token refresh for this file.
                    images.add(cutout(base, new File(info.filePath), true));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure (network, HTTP status, refusal or decoding) fails the whole batch:
                // the callback gets null, never partial results.
                images = null;
            }
            List<String> files = null;
            // Checked again because a bump can land while the last answer is in flight.
            if (images != null && request == requestCounter.get()) {
                files = writeResults(infos, images);
            }
            // Runs on the background thread in every case, with null or with one path per info in
            // the same order.
            callback.onCallback(files);
        });
    }

    /**
     * Entry i of images belongs to infos.get(i); two sources with the same file name map to the
     * same path, and the later write replaces the earlier.
     */
    private static List<String> writeResults(List<MediaInfo> infos, List<byte[]> images) {
        String dir = StoragePaths.getInstance().getTempDir() + "cutout/";
        // The result of mkdirs is not checked; a missing folder shows up as the FileOutputStream
        // failure below.
        new File(dir).mkdirs();
        List<String> files = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {
            String path = dir + new File(infos.get(i).filePath).getName();
            try (OutputStream out = new FileOutputStream(path)) {
                out.write(images.get(i));
            } catch (IOException e) {
                e.printStackTrace();
                // One failed write makes the whole batch null; files written before it stay on
                // disk.
                return null;
            }
            files.add(path);
        }
        return files;
    }

    /**
     * The retry flag limits recursion to one extra request after an UNAUTHORIZED answer.
     */
    private static byte[] cutout(String base, File image, boolean retry) throws IOException {
        UserPrefs prefs = UserPrefs.getInstance();
        // A token is fetched when none is stored yet or after an UNAUTHORIZED answer cleared it.
        if (TextUtils.isEmpty(prefs.getToken())) {
            fetchToken(base);
        }
        Request request = new Request.Builder().url(base + "cutout")
                .header("token", prefs.getToken())
                .header("deviceId", prefs.getDeviceId())
                .post(RequestBody.create(IMAGE, image))
                .build();
        ResponseOjBean answer = call(request);
        // Clearing the token makes the recursive call fetch a new one; a second UNAUTHORIZED falls
        // through to the refusal below.
        if (answer.getResultCode() == ResponseBase.UNAUTHORIZED.code && retry) {
            prefs.setToken(null);
            return cutout(base, image, false);
        }
        // Success needs data to be a String, which is Base64-decoded into the image bytes.
        if (answer.getResultCode() != ResponseBase.SUCCESS.code || !(answer.getData() instanceof String)) {
            throw new IOException("cutout refused: " + answer);
        }
        return Base64.decode((String) answer.getData(), Base64.DEFAULT);
    }

    private static void fetchToken(String base) throws IOException {
        UserPrefs prefs = UserPrefs.getInstance();
        // The token request names the app by its package name and the device by its id.
        TokenRequestBean bean = new TokenRequestBean(App.context.getPackageName(), prefs.getDeviceId());
        Request request = new Request.Builder().url(base + "token")
                .post(RequestBody.create(JSON, JsonUtils.toJson(bean)))
                .build();
        ResponseOjBean answer = call(request);
        if (answer.getResultCode() != ResponseBase.SUCCESS.code || !(answer.getData() instanceof String)) {
            throw new IOException("token refused: " + answer);
        }
        // The token is saved together with its fetch time in milliseconds.
        prefs.setToken((String) answer.getData());
        prefs.setTokenTime(System.currentTimeMillis());
    }

    /**
     * Blocks the calling thread. A non-2xx status or missing body becomes an IOException, and a
     * body that is not a ResponseOjBean fails inside Jackson.
     */
    private static ResponseOjBean call(Request request) throws IOException {
        // Try-with-resources closes the response after the body has been read into a string.
        try (Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            return JsonUtils.mapper.readValue(response.body().string(), ResponseOjBean.class);
        }
    }
}
