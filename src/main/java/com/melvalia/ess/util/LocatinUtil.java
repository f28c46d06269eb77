/*
 * Formats millisecond times as text.
 */
package com.melvalia.ess.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocatinUtil {
    /**
     * 按给定格式输出毫秒时间
     */
    public static String formatUTC(long time, String pattern) {
        // Uses the device's default time zone, not UTC; a new formatter per call avoids sharing
        // one.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
