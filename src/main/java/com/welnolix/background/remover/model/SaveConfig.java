/*
 * Describes an image save: a target size and an original size, each as a two-element {width,
 * height} array, plus a format string.
 */
package com.welnolix.background.remover.model;

public class SaveConfig {
    private int[] size;//保存的图片size的尺寸
    private int[] oriSize;//当前图片的size尺寸
    private String formatType;

    public SaveConfig() {

        size = new int[2];
        oriSize = new int[2];
    }

    /**
     * A non-null size array is shared with oriSize, so later setW or setH calls change the
     * original size too. With null, each gets its own array of zeros.
     */
    public SaveConfig(String formatType, int[] size) {
        this.formatType = formatType;
        this.size = size;
        if (this.size == null) {
            this.size = new int[2];
        }
        oriSize = size;
        if (oriSize == null) {
            oriSize = new int[2];
        }
    }

    public String getFormatType() {
        return formatType;
    }

    public int getH() {
        return size[1];
    }

    public int getOriH() {
        return oriSize[1];
    }

    public int[] getOriSize() {
        return oriSize;
    }

    public int getOriW() {
        return oriSize[0];
    }

    public int[] getSize() {
        return size;
    }

    public int getW() {
        return size[0];
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public void setH(int height) {
        size[1] = height;
    }

    /**
     * Replaces the reference without checks, and the getters index it directly, so an array
     * shorter than two elements makes them throw.
     */
    public void setSize(int[] size) {
        this.size = size;
    }

    public void setW(int width) {
        size[0] = width;
    }

    /**
     * Writes into the existing array, which may still be shared with oriSize; it allocates a new
     * one only when size is null.
     */
    public void setSize(int w, int h) {
        if (this.size == null) {
            this.size = new int[2];
        }
        this.size[0] = w;
        size[1] = h;
    }
}
