/*
 * Wraps the application's AssetManager in one instance that is built when the class loads, so
 * App.context must be set first.
 */
package com.welnolix.background.remover.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.welnolix.background.remover.App;

import java.io.IOException;
import java.io.InputStream;

public class AssetReader {
    private static final Context appContext = App.context;
    public static final AssetReader instance = new AssetReader();

    private AssetManager assets;

    private AssetReader() {
        assets = appContext.getAssets();
    }

    /**
     * Returns null when the asset cannot be opened; the caller owns the returned stream and must
     * close it.
     */
    public InputStream openAsset(String path) {
        try {
            return assets.open(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
