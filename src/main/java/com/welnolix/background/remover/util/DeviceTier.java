/*
 * Picks a size tier from the device's total memory on the first call and caches it for later
 * calls.
 */
package com.welnolix.background.remover.util;

public class DeviceTier {
    private static DeviceTier instance;

    public int size;

    public DeviceTier(String tag, int threshold, int size) {
        this.size = size;
    }

    /**
     * Thresholds are strict, so exactly 6.0 GB lands in the 3072 tier; for example 5.5 GB gives
     * size 3072 and 1.8 GB gives 1024.
     */
    public static DeviceTier getTier() {
        if (instance == null) {
            float total = SystemInfo.getTotalMemoryGb();
            if (total > 6.0f) {
                instance = new DeviceTier("中高端", 4096,4096);
            } else if (total > 4.0f){
                instance = new DeviceTier("中端", 3072, 3072);
            } else if (total > 2.0f) {
                instance = new DeviceTier("中低端", 2048, 2048);
            } else {
                instance = new DeviceTier("低端", 1024, 1024);
            }

        }
        return instance;
    }

}
