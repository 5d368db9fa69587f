/*
 * Constants for the editing screens. The pixel values are converted from dp through DisplayUtils
 * when the class loads, so they reflect the display at that moment.
 */
package com.welnolix.background.remover.model;

import com.welnolix.background.remover.util.DisplayUtils;
import com.welnolix.background.remover.util.DisplayUtils2;

public class EditConst {
    public final static int DUPLICATE_OFFSET = DisplayUtils.dpToPx(20);
    public final static int MAX_ANIM_START_SCROLL_Y = DisplayUtils.dpToPx(70);


    public static final int DRAWBOARD_DEF_W = 1280;

    public final static int MAX_ALBUM_NUM = 9;

    public final static int UNPRO_MAX_DRAWBOARD_NUM = 5;


    public static final long CLICK_INTERVAL = 300;

    public static final float CUTOUT_AREA_PERCENT = 0.85f;

    public static final long NORMAL_ANIM_DURATION = 200;
    public static final long ALPHA_ANIM_DURATION = 150;


    public static final float SPRING_OFFSET_Y1 = DisplayUtils.dpToPx(10);
    public static final float SPRING_OFFSET_Y2 = DisplayUtils.dpToPx(15);
    public static final float SPRING_OFFSET_Y3 = DisplayUtils.dpToPx(20);

    public static final int CUSTOM_SIZE_INSERT_POS = 6;

    public static final float BLUR_BASE_SIZE = 1000.0f;

    /**
     * Width and height are both half the cached screen width, making the thumbnail square; for
     * example, a 1080-pixel-wide screen gives 540f for each.
     */
    public static final float PROJECT_THUMB_W = DisplayUtils.getCachedScreenWidth() / 2f;
    public static final float PROJECT_THUMB_H = DisplayUtils.getCachedScreenWidth() / 2f;

    public static final int UNPRO_MAX_CUTOUT_NUM = 15;

    public static final int DEF_FUN_YELLOW_COLOR = 0xffffefaa;


    public static final int WATERMARK_UI_MARGIN = DisplayUtils2.dpToPx(8);
}
