/*
 * Exact, case-sensitive lookup of a code through List.contains; codes must be non-null.
 */
package com.melvalia.ess.util;

import java.util.List;

public class CodeUtil {
    /**
     * 列表中是否有该权限编码
     */
    public static boolean isContain(String code, List<String> codes) {
        return codes.contains(code);
    }
}
