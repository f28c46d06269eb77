/*
 * Pads an integer with leading zeros, e.g. leftZero(4, 7) gives "0007".
 */
package com.melvalia.ess.util;

public class StrUtil {
    public static String leftZero(int count,int number) {
        return String.format("%0" + count + "d", number);
    }

}
