/*
 * Holds a remote version code and a dash-separated save-rating string. It turns the string into
 * integers only when the config's version is newer than the running app.
 */
package com.welnolix.background.remover.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.welnolix.background.remover.util.AppUtils;

public class Config {

    private int versionCode;

    private String saveRating;

    @JsonIgnore
    private int[] saveRatingTime;

    @JsonIgnore
    public int[] getSaveRatingTime() {
        // If the config is not newer, {-1} is returned; for example, versionCode 10 with app
        // version 12 gives {-1}.
        if (versionCode <= AppUtils.getVersionCode()) {
            return new int[]{-1};
        }
        if (this.saveRatingTime == null) {
            // Parsed once and cached in a field Jackson ignores; for example, "2-4-8" gives {2, 4,
            // 8}, and a non-numeric part throws NumberFormatException.
            String[] time = saveRating.split("-");
            saveRatingTime = new int[time.length];
            for (int z = 0; z < time.length; z++) {
                this.saveRatingTime[z] = Integer.parseInt(time[z]);
            }
        }
        return this.saveRatingTime;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setSaveRating(String saveRating) {
        this.saveRating = saveRating;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        return "Config{" +
                "versionCode=" + versionCode +
                ", saveRating=" + saveRating +
                '}';
    }
}
