/*
 * Singleton that loads the app's JSON-described resources: the main config, the remove-background
 * config, color sources and background resource groups. Each is read from the local jsons
 * directory first, and from the bundled asset of the same name when that fails. It is then cached
 * in a field so later requests answer immediately. Unless local-only mode is on, fresh copies are
 * downloaded from the CDN into the jsons directory. The download listeners then force a re-read so
 * the new file replaces the cached value.
 */
package com.welnolix.background.remover.service;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.common.utils.JsonUtils;

import com.welnolix.background.remover.App;
import com.welnolix.background.remover.download.DownloadHelper;
import com.welnolix.background.remover.download.DownloadState;
import com.welnolix.background.remover.model.Config;
import com.welnolix.background.remover.model.RemoveBgConfig;
import com.welnolix.background.remover.model.SourceConfigModel;
import com.welnolix.background.remover.model.impl.Callback;
import com.welnolix.background.remover.model.sources.BgResSourceGroup;
import com.welnolix.background.remover.model.sources.ColorSource;
import com.welnolix.background.remover.model.sources.SourceProxy;
import com.welnolix.background.remover.util.FileUtils;
import app.cdn.CdnManager;
import com.welnolix.background.remover.util.AssetReader;
import com.welnolix.background.remover.util.Logger;
import com.welnolix.background.remover.util.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SourceManager {
    private static final SourceConfigModel colorSourceModel = new SourceConfigModel("source", "color_source.json");
    private static final SourceConfigModel bgSourceModel = new SourceConfigModel("source", "res_source.json", "res_source_cn.json", "res_source_demo.json");
    private static final SourceConfigModel phimgSourceModel = new SourceConfigModel("source", "phimg_source_demo.json");
    private static final SourceConfigModel configModel = new SourceConfigModel("config", "config.json", "config_cn.json", null);
    private static final SourceConfigModel removeBgConfigModel = new SourceConfigModel("config", "removebg_config.json", "removebg_config_cn.json", null);

    private static SourceManager instance;

    private Config config;
    private RemoveBgConfig removeBgConfig;
    private List<ColorSource> colorSources;
    private List<BgResSourceGroup> bgSourceGroups;
    private boolean localOnly = false;

    private SourceManager() {
    }

    /**
     * Returns null on any IOException, including a missing asset.
     */
    public static <T> T readAssetJson(String name, TypeReference<T> typeRef) {
        try {
            InputStream inputStream = AssetReader.instance.openAsset(name);
            // This changes the shared mapper for every caller, so unknown JSON fields are ignored
            // instead of failing the read.
            JsonUtils.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            return JsonUtils.mapper.readValue(inputStream, typeRef);
        } catch (IOException e) {
            return null;
        }
    }

    public static SourceManager getInstance() {
        if (instance == null) {
            synchronized (SourceManager.class) {
                if (instance == null) {
                    instance = new SourceManager();
                }
            }
        }
        return instance;
    }

    private String getJsonsDirPath() {
        return StoragePaths.getInstance().getJsonsDir();
    }

    public static <T> T readJsonFile(String path, String assetName, TypeReference<T> typeRef) {
        try {
            // path and assetName are joined without a separator, so path must end with one; the
            // StoragePaths getters return paths that do.
            File configFile = new File(path + assetName);
            if (configFile.exists()) {
                JsonUtils.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                T ob = JsonUtils.mapper.readValue(configFile, typeRef);
                // Fallback order: the local file first, then the asset of the same name. The asset
                // is used when the file is missing, parses to null or throws IOException.
                if (ob != null) return ob;
                return readAssetJson(assetName, typeRef);
            }
            return readAssetJson(assetName, typeRef);
        } catch (IOException e) {
            return readAssetJson(assetName, typeRef);
        }
    }

    private void ensureConfig() {
        // A local read is queued first, so config may already be filled from disk or the asset.
        fetchConfig(config -> {}, false);
        if (!isLocalOnly()) {
            ConfigCallback configCallback = ConfigCallback.INSTANCE;
            // If the background read has not filled config by this check, a download starts into
            // the same jsons path that readJsonFile reads. The listener re-reads it with force
            // once it lands.
            if (config == null) {
                String url = CdnManager.getInstance().buildUrl(true, configModel.getFilePath());
                DownloadHelper.getInstance().startDownload("Config-Json", url, getJsonsDirPath() + configModel.getFilePath(), false, new ConfigDownloadListener(this, configCallback));
            } else {
                configCallback.onCallback(config);
            }
        }
    }

    private void ensureRemoveBgConfig() {
        // Same flow as ensureConfig, for the remove-background config file.
        fetchRemoveBgConfig(config -> {}, false);
        if (!isLocalOnly()) {
            RemoveBgConfigCallback removeBgCallback = RemoveBgConfigCallback.INSTANCE;
            if (removeBgConfig == null) {
                String url = CdnManager.getInstance().buildUrl(true, removeBgConfigModel.getFilePath());
                DownloadHelper.getInstance().startDownload("Removebg-Config-Json", url, getJsonsDirPath() + removeBgConfigModel.getFilePath(), false, new RemoveBgConfigDownloadListener(this, removeBgCallback));
            } else {
                removeBgCallback.onCallback(removeBgConfig);
            }
        }
    }

    // Copies the bundled template and image sources from assets into local storage.
    public static void warmup(Context context) {
        FileUtils.copyAssets(context, "presetSource/template", StoragePaths.getInstance().getTemplateDir() + "source/");
        FileUtils.copyAssets(context, "presetSource/image", new SourceProxy("image", null).getLocalImageDir());
    }

    public void getBgSourceGroups(Callback<List<BgResSourceGroup>> callback) {
        if (this.bgSourceGroups == null) {
            String assetName = bgSourceModel.getFilePath();
            LoadBgGroupsTask task = new LoadBgGroupsTask(this, assetName, callback);
            // In local-only mode the groups are read at once on the caller's thread, with no
            // download.
            if (isLocalOnly()) {
                task.run();
                return;
            }
            String url = CdnManager.getInstance().buildUrl(true, assetName);
            DownloadHelper.getInstance().startDownload("Bg-Json", url, getJsonsDirPath() + assetName, false, new DownloadHelper.DownloadCallback() {
                @Override
                public void onStateChanged(String tag, long current, long total, DownloadState state) {
                    // The task runs after both success and failure, so a failed download still
                    // falls back to the existing local file or asset. Progress and other states
                    // return early.
                    if (state == DownloadState.SUCCESS) {
                        Logger.debugLog("SourceManager", "getBgs   下载成功");
                    } else if (state == DownloadState.FAIL) {
                        Logger.debugLog("SourceManager", "getBgs   下载失败");
                    } else {
                        return;
                    }
                    task.run();
                }
            });
        } else
            callback.onCallback(this.bgSourceGroups);
    }

    public void getColorSources(Callback<List<ColorSource>> callback) {
        if (this.colorSources == null)
            ThreadUtils.runInBackground(() ->
                    callback.onCallback(colorSources = readJsonFile(getJsonsDirPath(), colorSourceModel.getFilePath(), new ColorSourcesTypeRef(this))));
        else
            callback.onCallback(this.colorSources);
    }


    public void getConfig(Callback<Config> callback) {
        if (this.config == null)
            fetchConfig(callback, false);
        else
            callback.onCallback(this.config);
    }

    public boolean isLocalOnly() {
        // Local-only mode needs both the app to be ready and the flag set.
        return App.ready && localOnly;
    }


    public void loadBgGroups(String assetName, Callback callback) {
        if (this.bgSourceGroups == null) {
            List groups = readJsonFile(getJsonsDirPath(), assetName, new BgGroupsTypeRef(this));
            // The field is checked again after the read because another caller may have filled it
            // meanwhile, and the first stored list is kept. A failed read stores an empty list,
            // which stays cached, so later calls do not read again.
            if (this.bgSourceGroups == null)
                if (groups == null) {
                    this.bgSourceGroups = new ArrayList<>();
                } else {
                    this.bgSourceGroups = new ArrayList<>(groups);
                }
        }
        callback.onCallback(this.bgSourceGroups);
    }

    public void preload() {
        // Color sources are not preloaded; they load on the first getColorSources call.
        ensureConfig();
        ensureRemoveBgConfig();
        // 背景资源组
        getBgSourceGroups(groups -> {});
    }

    public void fetchConfig(Callback<Config> callback, boolean force) {
        // force bypasses the cache. The background check repeats the test because another read may
        // have filled config in between. The callback gets the field, which may come from that
        // other read, or be null if both file and asset fail.
        if (this.config == null || force) {
            ThreadUtils.runInBackground(() -> {
                Config result = readJsonFile(getJsonsDirPath(), configModel.getFilePath(), new ConfigTypeRef(this));
                if (config == null || force)
                    config = result;
                if (callback != null) {
                    callback.onCallback(config);
                }
            });
        } else if (callback != null) {
            callback.onCallback(this.config);
        }
    }

    public void fetchRemoveBgConfig(Callback<RemoveBgConfig> callback, boolean force) {
        // Same rules as fetchConfig, for the remove-background config.
        if (this.removeBgConfig == null || force) {
            ThreadUtils.runInBackground(() -> {
                RemoveBgConfig result = readJsonFile(getJsonsDirPath(), removeBgConfigModel.getFilePath(), new RemoveBgConfigTypeRef(this));
                if (removeBgConfig == null || force)
                    removeBgConfig = result;
                if (callback != null) {
                    callback.onCallback(removeBgConfig);
                }
            });
        } else if (callback != null) {
            callback.onCallback(this.removeBgConfig);
        }
    }

    // No-op handlers used by ConfigCallback and RemoveBgConfigCallback.
    static void onConfigLoaded(Config config) {
    }

    static void onRemoveBgConfigLoaded(RemoveBgConfig config) {
    }
}
