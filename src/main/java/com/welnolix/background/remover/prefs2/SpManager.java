/*
 * Caches one SpPrefs per preferences file name, creating each on its first request; "SpUtil" is
 * created when the manager is built.
 */
package com.welnolix.background.remover.prefs2;

import java.util.LinkedHashMap;
import java.util.Map;

public class SpManager {
    private static SpManager instance;
    private Map<String, SpPrefs> prefsMap = new LinkedHashMap();

    private SpManager() {
        this.prefsMap.put("SpUtil", new SpPrefs("SpUtil"));
    }

    public static SpManager getInstance() {
        if (instance == null) {
            instance = new SpManager();
        }
        return instance;
    }

    /**
     * The same name always returns the same SpPrefs instance.
     */
    public SpPrefs getPrefs(String prefsName) {
        SpPrefs spPrefs = this.prefsMap.get(prefsName);
        if (spPrefs == null) {
            spPrefs = new SpPrefs(prefsName);
            this.prefsMap.put(prefsName, spPrefs);
        }
        return spPrefs;
    }
}
