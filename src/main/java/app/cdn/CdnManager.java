/*
 * Singleton holding the base URLs for this app's resources ("self") and a second resource set
 * ("other"), and building versioned resource URLs from them. initCdn picks a provider from saved
 * online URLs or by name, loads the cached v.json version maps and fetches fresh ones. A
 * successful self fetch also requests gzy/cdn2.json, whose dispatch and src hosts replace the URLs
 * and are saved for later starts. CdnFailover reports errors through onFetchError and swaps
 * providers through applyProvider.
 */
package app.cdn;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.welnolix.background.remover.util.FileUtils;
import app.util.StringBuilderUtil;

import com.welnolix.feedback.http.HttpClient;
import com.welnolix.feedback.http.HttpError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CdnManager {

    private static CdnManager instance;
    private final String tag = CdnManager.class.getName();
    /**
     * Stays GZY until initCdn applies another provider.
     */
    CdnProvider provider = CdnProvider.GZY;
    String selfName;
    String otherName;
    VersionInfo selfVersion = null;
    VersionInfo otherVersion = null;
    PopupCallback popupCallback;
    private String selfSrcUrl;
    private String otherDispatchUrl;
    private String otherSrcUrl;
    private String selfDispatchUrl;
    /**
     * While true, currentProvider returns ALIYUN no matter what provider holds, so failover
     * switches and online URLs leave the base URLs unchanged.
     */
    private boolean overseasMode;
    private CdnFailover failover;

    private CdnManager() {
    }

    private CdnProvider currentProvider() {
        return overseasMode ? CdnProvider.ALIYUN : provider;
    }

    /**
     * Creates the single instance lazily under a class lock.
     */
    public static CdnManager getInstance() {
        if (instance == null) {
            synchronized (CdnManager.class) {
                if (instance == null) {
                    instance = new CdnManager();
                }
            }
        }
        return instance;
    }

    private String readPref(String key) {
        SharedPreferences sp = androidx.core.app.AppHelper.context.getSharedPreferences("cdn_sp_file", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getString(key, null);
        }
        return null;
    }

    /**
     * Reads the whole file from the app's files directory, sized by available(); returns null when
     * it is missing, unreadable, empty or not JSON.
     */
    final VersionInfo loadVersionFile(String filename) {
        String path = androidx.core.app.AppHelper.context.getFilesDir().getAbsolutePath() + "/" + filename;
        if (!new File(path).exists()) {
            return null;
        }
        String json = null;
        try {
            FileInputStream fin = new FileInputStream(path);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            json = new String(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(json)) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (obj != null) {
                return new VersionInfo(obj);
            }
        }
        return null;
    }

    private void savePref(String key, String value) {
        SharedPreferences sp = androidx.core.app.AppHelper.context.getSharedPreferences("cdn_sp_file", Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    final void applyProvider(CdnProvider p) {
        this.provider = p;
        otherDispatchUrl = StringBuilderUtil.concat(new StringBuilder().append(currentProvider().dispatchUrl), otherName, "/");
        selfDispatchUrl = StringBuilderUtil.concat(new StringBuilder().append(currentProvider().dispatchUrl), selfName, "/");
        otherSrcUrl = StringBuilderUtil.concat(new StringBuilder().append(currentProvider().srcUrl), otherName, "/");
        selfSrcUrl = StringBuilderUtil.concat(new StringBuilder().append(currentProvider().srcUrl), selfName, "/");
    }

    /**
     * Does nothing if either URL is empty; the saved pair wins over providerName on the next
     * initCdn.
     */
    final void applyOnlineUrls(String dispatch, String src) {
        if (TextUtils.isEmpty(dispatch) || TextUtils.isEmpty(src)) {
            return;
        }
        savePref("online_dispatch_url", dispatch);
        savePref("online_src_url", src);
        applyProvider(new CdnProvider(dispatch, src, "online_url"));
    }

    /**
     * Requests <src base>gzy/v.json?v=<key>. The key is the time in milliseconds divided by 100000
     * when a callback is given and by 1000000 otherwise, so at 250000 ms it is 2 or 0, and it
     * changes every 100 s or 1000 s.
     */
    public void fetchVersion(boolean isSelf, VersionCallback callback) {
        String url = StringBuilderUtil.concat(new StringBuilder(), isSelf ? selfSrcUrl : otherSrcUrl, "gzy/v.json");
        String versionKey = "" + (callback != null ? (System.currentTimeMillis() / 100000L) : (System.currentTimeMillis() / 1000000L));
        String finalUrl = String.format("%s?v=%s", url, versionKey);
        HttpClient.getInstance().get(finalUrl, new HttpClient.ResponseListener() {
            @Override
            public void onSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (obj != null) {
                        // The raw JSON is saved for the next start. For self, cdn2.json is then
                        // requested, and the callback below fires without waiting for that reply.
                        CdnManager.this.saveVersionFile(json, isSelf ? "saved_self_v.json" : "saved_other_v.json");
                        VersionInfo result = new VersionInfo(obj);
                        if (isSelf) {
                            CdnManager.this.selfVersion = result;
                            DispatchListenerImpl impl = new DispatchListenerImpl(CdnManager.this);
                            String dispatchFilePath = CdnManager.this.buildUrl(true, "gzy/cdn2.json");
                            HttpClient.getInstance().get(dispatchFilePath, new DispatchResultHandler(CdnManager.this, impl));
                        } else {
                            CdnManager.this.otherVersion = result;
                        }
                        if (callback != null) {
                            callback.onVersionLoaded(true, result);
                            return;
                        }
                        return;
                    } else if (callback != null) {
                        callback.onVersionLoaded(false, null);
                        return;
                    } else {
                        return;
                    }
                } else if (callback != null) {
                    callback.onVersionLoaded(false, null);
                    return;
                } else {
                    return;
                }
            }

            public void onFailure(HttpError e, String failureStr) {
                if (callback != null) {
                    callback.onVersionLoaded(false, null);
                }
            }
        });
    }

    public String getSelfName() {
        return this.selfName;
    }

    String getOtherDispatchUrl() {
        return otherDispatchUrl;
    }

    String getOtherSrcUrl() {
        return otherSrcUrl;
    }

    /**
     * The trimmed path is also the key into v.json; for example "a/b.png" with {"a/b.png":"3"}
     * gives selfSrcUrl + "a/b.png?v=3". An empty path gives null, and an unlisted path has no
     * query.
     */
    public String buildUrl(boolean isSelf, String path) {
        String p = path.trim();
        if (TextUtils.isEmpty(p)) {
            return null;
        }
        String base = StringBuilderUtil.concat(new StringBuilder(), isSelf ? selfSrcUrl : otherSrcUrl, p);
        VersionInfo vf = isSelf ? selfVersion : otherVersion;
        if (vf != null && vf.hasKey(p)) {
            base = String.format("%s?v=%s", base, vf.getVersionValue(p));
        }
        return base;
    }

    String getSelfDispatchUrl() {
        return this.selfDispatchUrl;
    }

    String getSelfSrcUrl() {
        return this.selfSrcUrl;
    }

    /**
     * Before initCdn creates the failover, each call returns a new random value.
     */
    public String getUserAgent() {
        if (failover != null) {
            return failover.getUserAgent();
        }
        return "" + UUID.randomUUID().toString().replace("-", "") + " Xiaochaihu/1.0.20201228";
    }

    /**
     * The failover is created first because findProvider and the listener depend on it. Each name
     * is cut at its first dot, so "photo.v2" becomes "photo".
     */
    public void initCdn(String selfName, String otherName, String providerName, VersionListener loadListener, VersionCallback callback) {
        failover = new CdnFailover();
        failover.setListener(new CdnFailover.FailoverListener() {
            @Override
            public void onSwitchProvider(CdnProvider provider) {
                applyProvider(provider);
            }

            @Override
            public void onAllFailed() {
                if (popupCallback != null) {
                    popupCallback.onPopup();
                }
            }
        });
        // Returns only when both names are empty; if just one is empty, the other is still set up
        // below.
        if (TextUtils.isEmpty(selfName) && TextUtils.isEmpty(otherName)) {
            Log.e(this.tag, "CDN资源服务器所需的gzyName没有配置，请检查！如果确实不需要，请忽略。");
            return;
        }
        this.overseasMode = FileUtils.isRegionMatch() || FileUtils.isLanguageMatch();
        this.otherName = otherName == null ? null : otherName.split("\\.")[0];
        this.selfName = selfName == null ? null : selfName.split("\\.")[0];
        // Online URLs saved from an earlier cdn2.json take priority over providerName.
        String onlineDispatchUrl = readPref("online_dispatch_url");
        String onlineSrcUrl = readPref("online_src_url");
        if (TextUtils.isEmpty(onlineDispatchUrl) || TextUtils.isEmpty(onlineSrcUrl)) {
            applyProvider(failover.findProvider(providerName));
        } else {
            applyOnlineUrls(onlineDispatchUrl, onlineSrcUrl);
        }
        // With a listener, the cached versions load on another thread, so fetchVersion may start
        // before they are set; without one, they load here first.
        if (loadListener != null) {
            new Thread(new CdnLoadTask(this, loadListener)).start();
        } else {
            if (!TextUtils.isEmpty(this.selfName)) {
                this.selfVersion = loadVersionFile("saved_self_v.json");
            }
            if (!TextUtils.isEmpty(this.otherName)) {
                this.otherVersion = loadVersionFile("saved_other_v.json");
            }
        }
        if (!TextUtils.isEmpty(this.selfName)) {
            fetchVersion(true, callback);
        }
        if (!TextUtils.isEmpty(this.otherName)) {
            fetchVersion(false, callback);
        }
    }

    /**
     * Errors are dropped until initCdn has run and after the failover stops.
     */
    public void onFetchError(IOException e, int statusCode, String url) {
        if (failover == null || !failover.isStopped()) {
            if (failover != null && !this.failover.isStopped()) {
                failover.enqueueError(e, statusCode, url);
            }
        }
    }

    /**
     * Overwrites the cached copy that loadVersionFile reads on the next start.
     */
    private void saveVersionFile(String json, String filename) {
        try {
            String path = androidx.core.app.AppHelper.context.getFilesDir().getAbsolutePath() + "/" + filename;
            FileOutputStream outputStream = new FileOutputStream(FileUtils.ensureFile(path));
            outputStream.write(json.getBytes());
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no methods; DispatchResultHandler casts it to DispatchListenerImpl.
     */
    interface DispatchListener {
    }
}
