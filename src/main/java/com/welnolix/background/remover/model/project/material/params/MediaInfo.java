/*
 * Holds one image used as material: the source path and origin, its pixel size and rotation, and a
 * cutout path plus a CutInfo cut rectangle. The main constructor reads size and rotation from the
 * file and creates a CutInfo covering the whole rotated image. The fixed* methods swap width and
 * height for quarter turns, and the cut getters read from cutInfo, which must be non-null. Two
 * instances are equal when their original and cutout paths match. Parcel and clone copies carry
 * most fields, and the transparency ratio is computed lazily.
 */
package com.welnolix.background.remover.model.project.material.params;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.welnolix.background.remover.util.FileUtils;

import com.welnolix.background.remover.bitmap.BitmapUtil;
import com.welnolix.background.remover.util.Logger;
import com.welnolix.background.remover.model.Media.MediaItem;

import java.util.Objects;

/**
 * 媒体文件信息：原图路径、尺寸、旋转角度，以及抠图路径和切割信息
 */
public class MediaInfo implements Cloneable, Parcelable {

    /**
     * Log tag used when reading the image metadata fails in the constructor.
     */
    private static final String TAG = "MediaMetadata";
    @JsonIgnore
    public Exception exception;
    /**
     * 原始图片绝对路径
     */
    public String filePath;
    public int fileFrom;
    public int resType;
    public String fileId;
    public CutInfo cutInfo;
    /** 图片旋转角度 */
    public float rotDegree;
    /** 原始图片的宽  */
    public int w;
    /** 原始图片的高  */
    public int h;

    /**
     * w/h
     */
    public float aspect;

    /**
     * Cached share of fully transparent pixels; -1 means not yet computed.
     */
    public float transparentPixelRatio = -1;

    /**
     * 抠图图片的绝对路径
     */
    public String cutoutPath;

    public MediaInfo() {
    }

    /**
     * 重置切割信息，并使用原图作为抠图路径
     */
    public MediaInfo changeToMediaInfoByOri() {
        // The cut becomes the full raw w by h area at the origin, so the original image acts as
        // its own cutout.
        resetCutInfo();
        this.cutoutPath = this.filePath;
        return this;
    }

    /**
     * 注意只有抠图mask图才能清理
     * 不能清理素材库的原始图片
     *
     */
    public void clearCutoutFile() {
        // Skips deletion when the cutout is the original file itself, for example after
        // changeToMediaInfoByOri.
        if (!Objects.equals(filePath, cutoutPath )) {
            FileUtils.deleteFile(cutoutPath);
        }
    }

    @JsonIgnore
    public final int cutH() {
        return cutInfo.cutH;
    }

    @JsonIgnore
    public final int cutW() {
        return cutInfo.cutW;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || MediaInfo.class != object.getClass()) {
            return false;
        }
        MediaInfo mediaInfo = (MediaInfo) object;
        // Only the two paths count, so sizes, rotation and cut do not affect equality or hashCode.
        return Objects.equals(filePath, mediaInfo.filePath) &&
                Objects.equals(cutoutPath, mediaInfo.cutoutPath);
    }

    @JsonIgnore
    public final double fixedA() {
        return fixedW() * 1.0 / fixedH();
    }

    @JsonIgnore
    public final double fixedCutA() {
        return cutW() * 1.0 / cutH();
    }

    /** 考虑旋转后的图片高度  */
    @JsonIgnore
    public final int fixedH() {
        // A rotation of 90 or 270 degrees gives remainder 90 and swaps the sides: w=400, h=300,
        // rotDegree=90 gives fixedH 400 and fixedW 300.
        return (rotDegree % 180 == 90) ? w : h;
    }

    @JsonIgnore
    public final int fixedW() {
        return (rotDegree % 180 == 90) ? h : w;
    }

    @JsonIgnore
    public final int getCutCX() {
        return cutInfo.getCX();
    }

    @JsonIgnore
    public final int getCutCY() {
        return cutInfo.getCY();
    }

    @JsonIgnore
    public final int getCutX() {
        return cutInfo.cutX;
    }


    @JsonIgnore
    public final int getCutY() {
        return cutInfo.cutY;
    }

    @JsonIgnore
    public int getFixedArea() {
        return (fixedW() * fixedH());
    }

    @JsonIgnore
    public int getFixedCutArea() {
        return (cutW() * cutH());
    }

    /**
     * 获取透明像素点占比
     */
    @JsonIgnore
    public float getTransparentPixelRatio() {
        // Runs only while the cache holds -1, so the image is decoded at most once per instance
        // until the field is reset.
        if (transparentPixelRatio < 0) {
            //如果没有抠图 需要加载原始图片
            String path = !TextUtils.isEmpty(cutoutPath) ? cutoutPath : filePath;

            long startTime = System.currentTimeMillis();

            float ratio = 0f;
            Bitmap bitmap = BitmapUtil.decodeScaledFile(path, 10000);
            if (bitmap != null) {
                int bw = bitmap.getWidth();
                int bh = bitmap.getHeight();
                int[] pixels = new int[bw * bh];
                bitmap.getPixels(pixels, 0, bw, 0, 0, bw, bh);
                int transparentCount = 0;
                for (int i = 0; i < pixels.length; i++) {
                    // The arithmetic shift leaves only the alpha byte, sign-extended, so the
                    // result is 0 only for alpha 0; for example, 25 such pixels out of 100 give
                    // 0.25.
                    if ((pixels[i] >> 24) == 0) {
                        transparentCount ++;
                    }
                }
                // Guards against dividing by zero for an empty bitmap.
                if (pixels.length > 0) {
                    ratio = transparentCount / (float) pixels.length;
                }

                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            Logger.debugLog("getTransparentPixelRatio", "usedT:" +
                    (System.currentTimeMillis() - startTime) + "--ratio:" + ratio);
            // A failed decode caches 0, so it is not retried.
            transparentPixelRatio = ratio;
        }
        return transparentPixelRatio;
    }

    @Override
    public int hashCode() {
        return Objects.hash(filePath, cutoutPath);
    }

    @JsonIgnore
    public final boolean isFileExists() {
        // Checks the original file only, using its origin to resolve the path.
        return FileUtils.fileExists(filePath, fileFrom);
    }


    @JsonIgnore
    public final boolean isOk() {
        // The constructor leaves w and h at 0 when the size could not be read, which fails this
        // check.
        return (exception == null && w > 0 && h > 0);
    }

    public void resetCutInfo() {
        cutInfo.setCutPos(0, 0);
        cutInfo.setCutSize(w, h);
    }

    public void setCutInfo(CutInfo cutInfo) {
        this.cutInfo = cutInfo;
    }

    @Override
    public String toString() {
        return "MediaInfo{" +
                "filePath='" + filePath + '\'' +
                ", w=" + w +
                ", h=" + h +
                ", aspect=" + aspect +
                ", rotDegree=" + rotDegree +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor exactly; exception and
        // transparentPixelRatio are not written.
        dest.writeString(cutoutPath);
        dest.writeString(fileId);
        dest.writeString(filePath);
        dest.writeInt(fileFrom);
        dest.writeInt(resType);
        dest.writeInt(w);
        dest.writeInt(h);
        dest.writeFloat(aspect);
        dest.writeFloat(rotDegree);
        dest.writeParcelable(cutInfo, flags);
    }

    @Override
    public MediaInfo clone() throws CloneNotSupportedException {

        MediaInfo info = (MediaInfo) super.clone();
        // Gives the clone its own CutInfo instance, so changing its cut does not touch this
        // object's cutInfo.
        info.cutInfo = new CutInfo(cutInfo);
        return info;
    }

    /**
     * Fields not read here keep their initializers, so transparentPixelRatio is -1 again and is
     * recomputed on demand.
     */
    protected MediaInfo(Parcel in) {
        cutoutPath = in.readString();
        fileId = in.readString();
        filePath = in.readString();
        fileFrom = in.readInt();
        resType = in.readInt();
        w = in.readInt();
        h = in.readInt();
        aspect = in.readFloat();
        rotDegree = in.readFloat();
        cutInfo = in.readParcelable(CutInfo.class.getClassLoader());
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    public MediaInfo(MediaItem source) {
        // The URI becomes filePath, and the name comes from the path or, when the path is null,
        // from the URI.
        this(source.getUri(), 0, 0,
                FileUtils.getFileName(source.getPath() == null ? source.getUri() : source.getPath()));
    }

    public MediaInfo(MediaItem source, String cutoutPath) {
        this(source);
        this.cutoutPath = cutoutPath;
    }

    public MediaInfo(String filePath, int from) {
        this(filePath, from, 0, FileUtils.getFileName(filePath));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public MediaInfo(String filePath, int from, int resType, String fileId) {
        // The cutout starts as the original, so clearCutoutFile deletes nothing until a different
        // cutout path is set.
        this.filePath = this.cutoutPath = filePath;
        this.fileFrom = from;
        this.resType = resType;
        this.fileId = fileId;
        int imageW = 0, imageH = 0;
        float imageAspect = 0;
        float degree = 0;
        Exception error = null;
        try {
            int[] result = BitmapUtil.getImageSize(filePath, from);
            imageW = result[0];
            imageH = result[1];
            // Aspect is taken from the unrotated width and height.
            imageAspect = imageW * 1.0f / imageH;
            degree = BitmapUtil.readPictureDegree(filePath);
        } catch (Exception e) {
            Log.e(TAG, "MediaMetadata: ", e);
            error = e;
        } finally {
            // 读取失败时保留已读取到的值
            exception = error;
            // Runs on success and failure alike; if only the degree read fails, the size already
            // read is kept.
            w = imageW;
            h = imageH;
            aspect = imageAspect;
            rotDegree = degree;
            transparentPixelRatio = -1;
            // The cut spans the rotated size returned by fixedW and fixedH.
            cutInfo = new CutInfo(0, 0, fixedW(), fixedH());
        }
    }
}
