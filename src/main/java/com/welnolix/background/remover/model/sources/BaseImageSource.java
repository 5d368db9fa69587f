/*
 * Describes one downloadable image item: its name, unlock type and download state, and the paths
 * built from them. Subclasses supply only getTypeName, and every path is derived from it plus
 * name. getImagePath is relative and is shared by getNetUrls, which passes it to CdnManager, and
 * by getLocalPath, which prefixes the StoragePaths images directory, so the remote and local files
 * mirror each other. updateDownloadState() checks that local file and moves the state.
 */
package com.welnolix.background.remover.model.sources;

import com.fasterxml.jackson.annotation.JsonIgnore;

import app.cdn.CdnManager;
import com.welnolix.background.remover.service.StoragePaths;
import com.welnolix.background.remover.download.DownloadInfo;
import com.welnolix.background.remover.download.DownloadState;
import com.welnolix.background.remover.model.constImpl.UnlockType;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public abstract class BaseImageSource implements DownloadInfo, ProSourceImpl {
    protected static final String IMAGE_DIR = "image/";
    protected static final String SOURCE_DIR = "source/";
    public static final String RESOURCE_EXTENSION_NAME = ".webp";
    public static final String JPG_EXTENSION_NAME = ".jpg";
    public static final String THUMB_EXTENSION_NAME = ".webp";
    protected static final String THUMB_DIR = "thumb/";
    public static final String THUMB_HEAD_NAME = "thumb_";
    protected String name;
    @JsonIgnore
    protected String finalResExtensionName = RESOURCE_EXTENSION_NAME;
    @JsonIgnore
    protected DownloadState downloadState = DownloadState.FAIL;
    protected int unlockType;

    public BaseImageSource(){}

    public BaseImageSource(String name) {
        this.name = name;
    }

    @JsonIgnore
    public String getSourceDir() {
        // The type name picks the folder, for example "image" gives "source/image/".
        return SOURCE_DIR + getTypeName() + "/";
    }

    @JsonIgnore
    public String getImageDir() {
        return getSourceDir() + IMAGE_DIR;
    }

    @JsonIgnore
    public String getLocalImageDir() {
        return StoragePaths.getInstance().getImagesDir() + getImageDir();
    }

    @JsonIgnore
    public static String getLocalImageDir(String typeName) {
        // Static twin of the instance method for callers that know only a type name; it must build
        // the same layout as getSourceDir plus IMAGE_DIR.
        return StoragePaths.getInstance().getImagesDir() + SOURCE_DIR + typeName + "/" + IMAGE_DIR;
    }

    @JsonIgnore
    public String getImagePath() {
        // For an ImageSource named "a": "source/image/" + "image/" + "a" + ".webp" gives
        // "source/image/image/a.webp".
        return getImageDir() + name + finalResExtensionName;
    }

    @JsonIgnore
    public String getThumbPath(){
        // Thumbnails always use THUMB_EXTENSION_NAME, for example
        // "source/image/thumb/thumb_a.webp" for the same item.
        return getSourceDir() + THUMB_DIR + THUMB_HEAD_NAME + name + THUMB_EXTENSION_NAME;
    }

    @Override
    @JsonIgnore
    public String getNetUrls() {
        return CdnManager.getInstance().buildUrl(true, getImagePath());
    }

    public String getThumbImagePath(){
        return CdnManager.getInstance().buildUrl(true, getThumbPath());
    }

    @Override
    @JsonIgnore
    public String getLocalPath() {
        return StoragePaths.getInstance().getImagesDir() + getImagePath();
    }

    public String getName() {
        return name;
    }

    @Override
    @JsonIgnore
    public String getTag() {
        return name;
    }

    @JsonIgnore
    public abstract String getTypeName();

    @Override
    @JsonIgnore
    public boolean isPro() {
        // Only unlockType PRO marks an item as pro; every other value, including the default 0, is
        // free.
        return unlockType == UnlockType.PRO;
    }

    public int getUnlockType() {
        return unlockType;
    }

    @Override
    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void updateDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    @Override
    @JsonIgnore
    public boolean updateDownloadState() {
        // A file at the local path means SUCCESS; a missing file downgrades only a SUCCESS state
        // to FAIL, and any other state set through updateDownloadState(DownloadState) is left as
        // it was.
        File file = new File(getLocalPath());
        if (file.exists()) {
            downloadState = DownloadState.SUCCESS;
            return true;
        } else {
            if (downloadState == DownloadState.SUCCESS) {
                downloadState = DownloadState.FAIL;
            }
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a BgResSource and an ImageSource with the same name are not equal;
        // unlockType and downloadState are ignored.
        if (o == null || getClass() != o.getClass()) return false;
        BaseImageSource that = (BaseImageSource) o;
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    @SuppressWarnings("WeakerAccess")
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceType {
        String IMAGE = "image";
        String FILTER = "filter";
        String STICKER = "sticker";
        String TEXTURE = "texture";
        String RES = "res";
        String UNSPLASH = "unsplash";
    }

}
