/*
 * Display entry for an aspect ratio: a label, a RatioType value and a resource id.
 */
package com.welnolix.background.remover.model;

public class RatioModel {
    public String text;
    @RatioType
    public int type;
    public int resId;

    public RatioModel(int type, String text, int resId) {
        this.type = type;
        this.text = text;
        this.resId = resId;
    }

    /**
     * Plain annotation whose int constants number the ratios from 0 to 7; the annotation itself
     * does not restrict the values assigned to type.
     */
    public @interface RatioType {
        int RATIO_1_1 = 0;
        int RATIO_4_5 = 1;
        int RATIO_9_16 = 2;
        int RATIO_3_4 = 3;
        int RATIO_5_4 = 4;
        int RATIO_16_9 = 5;
        int RATIO_4_3 = 6;
        int RATIO_CUSTOM = 7;
    }
}
