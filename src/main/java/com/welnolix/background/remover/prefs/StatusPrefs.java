/*
 * Process-wide holder for status values kept in the preference store named StatusData, which is
 * obtained from SpManager once, when the single instance is created. getInstance builds that
 * instance lazily under a class lock. Each getter supplies its own default for a key never
 * written.
 */
package com.welnolix.background.remover.prefs;

import com.welnolix.background.remover.prefs2.SpManager;
import com.welnolix.background.remover.prefs2.SpPrefs;

public class StatusPrefs {
    private SpPrefs store;

    private static StatusPrefs instance;

    private StatusPrefs() {
        store = SpManager.getInstance().getPrefs("StatusData");
    }

    public static StatusPrefs getInstance() {
        if (instance == null) {
            synchronized (StatusPrefs.class) {
                if (instance == null) {
                    instance = new StatusPrefs();
                }
            }
        }
        return instance;
    }

    public boolean canShowSaveRating() {
        // Defaults to true, so the rating prompt stays allowed until setCanShowSaveRating(false)
        // is stored.
        return store.getBoolean("canShowSaveRating", true);
    }

    /**
     * 记录第一次安装的app版本号
     * @param value 版本号
     */
    public void setFirstInstallAppVersion(int value) {
        store.putInt("firstInstallAppVersion", value);
    }

    public int getFirstInstallAppVersion() {
        return store.getInt("firstInstallAppVersion", 0);
    }

    public void setCanShowSaveRating(boolean value) {
        store.putBoolean("canShowSaveRating", value);
    }

    /**
     * Returns 0 until a value has been stored. There is no increment method, so callers advance
     * the count by reading it and writing it back.
     */
    public int getSaveClickNum() {
        return store.getInt("saveClickNum", 0);
    }

    public void setSaveClickNum(int value) {
        store.putInt("saveClickNum", value);
    }

    public int getClickSaveAllCount() {
        return store.getInt("clickSaveAllCount", 0);
    }

    public void setClickSaveAllCount(int value) {
        store.putInt("clickSaveAllCount", value);
    }
}
