/*
 * Singleton that works out the app's storage directories on first use and creates each one when it
 * is asked for. initPaths prefers the external app files and cache directories when storage is
 * mounted, and falls back to internal storage otherwise. Every getter fills the paths if needed,
 * makes sure the directory exists and returns a path ending in "/", so callers can append file
 * names directly.
 */
package com.welnolix.background.remover.service;

import android.os.Environment;
import android.text.TextUtils;

import com.welnolix.background.remover.util.FileUtils;

import com.welnolix.background.remover.App;

import java.io.File;

public class StoragePaths {
    private static StoragePaths instance;
    private String rootDir;
    private String worksDir;
    private String tempDir;
    private String projectDir;
    private String templateDir;
    private String imagesDir;
    private String videosDir;
    private String jsonsDir;

    private String externalCacheDir;

    /**
     * All paths are set together in initPaths, so one empty value means none have been computed
     * yet.
     */
    private void initIfEmpty(String value) {
        if (TextUtils.isEmpty(value)) {
            initPaths();
        }
    }

    public static StoragePaths getInstance() {
        if (instance == null) {
            synchronized (StoragePaths.class) {
                if (instance == null) {
                    instance = new StoragePaths();
                }
            }
        }
        return instance;
    }

    private StoragePaths() {
    }

    public void clearExternalCache() {
        if (externalCacheDir == null || externalCacheDir.equals("")) {
            initPaths();
        }
        FileUtils.deleteFile(externalCacheDir);
    }

    public void clearTempDir() {
        if (tempDir == null || tempDir.equals("")) {
            initPaths();
        }
        // getTempDir recreates the directory on its next call, since it runs ensureDir.
        FileUtils.deleteFile(tempDir);
    }

    public String getTempDir() {
        initIfEmpty(tempDir);
        ensureDir(tempDir);
        return tempDir;
    }

    public String getImagesDir() {
        initIfEmpty(imagesDir);
        ensureDir(imagesDir);
        return imagesDir;
    }

    public String getJsonsDir() {
        initIfEmpty(jsonsDir);
        ensureDir(jsonsDir);
        return jsonsDir;
    }

    public String getProjectDir() {
        initIfEmpty(projectDir);
        ensureDir(projectDir);
        return projectDir;
    }

    public String getTemplateDir() {
        initIfEmpty(templateDir);
        ensureDir(templateDir);
        return templateDir;
    }

    public String getVideosDir() {
        initIfEmpty(videosDir);
        ensureDir(videosDir);
        return videosDir;
    }

    public synchronized void initPaths() {
        File externalFilesDir = null;
        File externalCacheDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            externalFilesDir = App.instance.getExternalFilesDir("");
            externalCacheDir = App.instance.getExternalCacheDir();
        }
        // The fallbacks apply separately, so files and cache can end up on different storage.
        if (externalFilesDir == null) {
            externalFilesDir = App.instance.getFilesDir();
        }
        if (externalCacheDir == null) {
            externalCacheDir = App.instance.getCacheDir();
        }
        // Layout example: root /r gives /r/.works/jsons/, /r/.works/project/ and /r/temp/, so temp
        // sits outside .works.
        if (null != externalFilesDir) {
            rootDir = externalFilesDir.getAbsolutePath();
            worksDir = rootDir + "/.works/";
            tempDir = rootDir + "/temp/";
            projectDir = worksDir + "project/";
            imagesDir = worksDir + "images/";
            videosDir = worksDir + "videos/";
            templateDir = worksDir + "template/";
            jsonsDir = worksDir + "jsons/";
        }
        if (null != externalCacheDir) {
            this.externalCacheDir = externalCacheDir.getAbsolutePath() + "/";
        }
    }

    /**
     * Returns true when the path already exists or mkdirs succeeds, and false when mkdirs fails or
     * throws; the getters ignore the result.
     */
    public boolean ensureDir(String path) {
        File dir = new File(path);
        try {
            if (!dir.exists()) {
                return dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
           return false;
        }
        return true;
    }

}
