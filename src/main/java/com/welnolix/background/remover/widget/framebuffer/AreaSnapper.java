/*
 * Snaps a pixel area to the nearest of a fixed set of area steps, so that render caches with
 * nearby areas come out the same size. The lookup is a binary search over the ascending step
 * table. When the area falls between two steps, the nearer step wins.
 */
package com.welnolix.background.remover.widget.framebuffer;

import java.util.Arrays;

/**
 * 对面积近似值（面积量而非面积的线性量）进行标准化
 */
public class AreaSnapper {
    /**
     * These are squares of side 100 to 3400, kept in ascending order because binarySearch depends
     * on that order.
     */
    private static final int[] AREA_STEPS = new int[]{
            100 * 100, 200 * 200, 300 * 300, 500 * 500, 800 * 800,
            1000 * 1000, 1500 * 1500, 2000 * 2000, 3400 * 3400};

    /**
     * 返回预定义面积档位中与area最接近的值
     */
    public static int snapToArea(int area) {
        // 二分法，查找预定义的正整数有序型数组
        // 如果key存在，返回其在数组中的索引；如果key不存在，返回-index-1（key应该插入的位置）
        int idx = Arrays.binarySearch(AREA_STEPS, area);
        // A negative result encodes the insertion point. For example, 50000 gives insertion index
        // 1, between 10000 and 40000; the differences are 40000 and 10000, so 40000 is returned.
        // When both differences are equal, the smaller step wins.
        if (idx < 0) {
            // 计算key应该插入的位置
            idx = -idx - 1;

            // 说明area比数组的元素都小
            if (idx == 0) {
                idx = 0;
            } else if (idx == AREA_STEPS.length) {
                // 说明area比数组的元素都大
                idx = AREA_STEPS.length - 1;
            } else {
                int left = AREA_STEPS[idx - 1];
                int right = AREA_STEPS[idx];
                // 说明area和其左右元素的差相等的时候，选前一个元素
                idx = (Math.abs(left - area) <= Math.abs(right - area)) ? (idx - 1) : idx;
            }
        }

        return AREA_STEPS[idx];
    }
}
