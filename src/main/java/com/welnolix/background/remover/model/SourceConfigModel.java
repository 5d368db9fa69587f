/*
 * Names a resource by a directory and a file name, and getFilePath joins the two.
 */
package com.welnolix.background.remover.model;

import com.welnolix.background.remover.util.AppUtils;

public class SourceConfigModel {

    private String cnName;

    private String demoName;

    private String dirName;

    private String gpName;

    public SourceConfigModel(String dirName, String gpName) {
        this.dirName = dirName;
        this.gpName = gpName;
    }

    public SourceConfigModel(String dirName, String gpName, String demoName) {
        this.dirName = dirName;
        this.gpName = gpName;
        this.demoName = demoName;
    }
    public SourceConfigModel(String dirName, String gpName, String cnName, String demoName) {
        this.dirName = dirName;
        this.gpName = gpName;
        this.cnName = cnName;
        this.demoName = demoName;
    }

    /**
     * A null directory gives no prefix; for example, "stickers" and "a.png" give "stickers/a.png",
     * and null with "a.png" gives "a.png".
     */
    private String getDirPath() {
        return dirName == null ? "" : dirName + "/";
    }

    public String getFilePath() {
        AppUtils.isSupported();
        return getDirPath() + gpName;
    }
}
