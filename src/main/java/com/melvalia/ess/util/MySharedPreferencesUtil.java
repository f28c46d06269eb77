/*
 * Reads and writes the current user's data in the userinfo preferences file: plain values, a
 * permission set, an AES-encrypted auth token and an update URL. Permission checks go through
 * getPermissions, and getUserPushTags builds push tags from two district permissions. clear blanks
 * the username and token and empties the permission set instead of removing those keys.
 */
package com.melvalia.ess.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvalia.ess.MyApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MySharedPreferencesUtil {
    /**
     * 根据key值获取具体的value值
     *
     * @param key
     * @return
     */

    public static String getValueByKey(String key) {
        SharedPreferences userinfoSetting = MyApplication.getContextObject().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // A missing key returns "xx", which getUpdateUrl compares against.
        return userinfoSetting.getString(key, "xx");
    }

    public static List<String> getPermissions() {
        List<String> permissionList = new ArrayList<String>();
        SharedPreferences userinfoSetting = MyApplication.getContextObject().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // The default is a fresh empty set, so a missing key yields an empty list.
        Set<String> set = userinfoSetting.getStringSet("permissions", new HashSet<String>());
        if (set != null) {
            permissionList.addAll(set);
        }
        return permissionList;
    }

    /**
     * 检查权限
     *
     * @param permission
     * @return
     */
    public static boolean checkPermission(String permission) {
        List<String> permissionList = getPermissions();
        // An empty permission list returns false without calling CodeUtil.
        if (permissionList != null && permissionList.size() != 0) {
            return CodeUtil.isContain(permission, permissionList);
        }
        return false;
    }

    /**
     * 获取授权
     *
     * @return
     */
    public static String getAuthToken() {
        // A missing token defaults to "123" and is passed to aesDecrypt. A stored empty string
        // returns "", and if decryption throws, the result is also "".
        String xTokenEncode = MyApplication.getContextObject().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("x-auth-token", "123");
        String xTokenDecode = "";
        if ("".equals(xTokenEncode)) {
        } else {
            try {
                xTokenDecode = EncryptUtils.aesDecrypt(xTokenEncode);
            } catch (Exception e) {
            }
        }
        return xTokenDecode;
    }

    /**
     * 获取授权
     *
     * @return
     */
    public static String getDecodeAuthToken() {
        // Unlike getAuthToken, a missing or empty token returns "123". A failed decryption returns
        // it too, because the exception is swallowed and the initial value is kept.
        String xTokenEncode = MyApplication.getContextObject().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("x-auth-token", "");
        String xTokenDecode = "123";
        if ("".equals(xTokenEncode)) {
        } else {
            try {
                xTokenDecode = EncryptUtils.aesDecrypt(xTokenEncode);
            } catch (Exception e) {
            }
        }
        return xTokenDecode;
    }

    /**
     * 清理当前用户数据
     */
    public static void clear() {
        SharedPreferences userinfoSetting = MyApplication.getContextObject().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userinfoSetting.edit();
        editor.putString("username", "");
        editor.putString("x-auth-token", "");
        Set<String> set = new HashSet<String>();
        editor.putStringSet("permissions", set);
        // commit writes synchronously, so later reads see the cleared values immediately.
        editor.commit();
    }

    /**
     * 获取更新地址
     *
     * @return
     */
    public static String getUpdateUrl() {
        String updateUrl = getValueByKey("updateUrl");
        if (updateUrl != null) {
            if (updateUrl == "xx") {
                updateUrl = MyApplication.UPDATE_PATH;
            }
        } else {
            updateUrl = MyApplication.UPDATE_PATH;
        }
        return updateUrl;
    }
    /**
     * 获取推送标签集合
     */
    public static Set<String> getUserPushTags(){
        // Each district permission adds one tag, and with neither the set is empty. Example:
        // holding only the panzhihua permission gives {d_panzhihua}.
        Set<String> stringSet = new HashSet<String>();
        //鞍山
        if(checkPermission("ess:district:anshan")){
            stringSet.add("d_anshan");
        }
        //攀枝花
        if(checkPermission("ess:district:panzhihua")){
            stringSet.add("d_panzhihua");
        }
        return stringSet;
    }
}
