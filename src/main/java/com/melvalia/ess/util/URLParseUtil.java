/*
 * Splits scheme-style links into the part before "?" and their decoded query parameters.
 */
package com.melvalia.ess.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析推送链接，如 ansteeless://home?tabIndex=2
 */
public class URLParseUtil {
    /**
     * 去掉查询串后的协议、主机和路径："ansteeless://home?tabIndex=2" 得 "ansteeless://home"
     */
    public static String getUrlHostAndPath(String url) {
        int q = url.indexOf('?');
        return q >= 0 ? url.substring(0, q) : url;
    }

    /**
     * 查询串中的参数名到解码后的值
     */
    public static Map<String, String> getUrlParams(String url) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        int q = url.indexOf('?');
        if (q < 0) {
            return params;
        }
        // Pairs without "=" or with an empty name are skipped, and a repeated name keeps its last
        // value: "h?a=1&b&a=2&c=x%20y" gives {a=2, c=x y}.
        for (String pair : url.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // URLDecoder also turns "+" into a space and throws IllegalArgumentException on a
                // bad "%" escape.
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
