/*
 * Formats the current time as "yyyyMMdd_HHmmss" timestamps, optionally with milliseconds, in the
 * default time zone.
 */
package com.welnolix.background.remover.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormat {
    private static final long startTime = System.currentTimeMillis();
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private static final SimpleDateFormat timestampMsFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");

    public static String timestamp() {
        // SimpleDateFormat is not thread-safe, so each shared formatter is locked while it
        // formats.
        synchronized (timestampFormat) {
            return timestampFormat.format(new Date());
        }
    }

    public static String timestampMillis() {
        synchronized (timestampMsFormat) {
            return timestampMsFormat.format(new Date());
        }
    }
}
