/*
 * Immutable row data for the drawer header list, fixed at construction. Photo may be null, and the
 * adapter then shows a placeholder.
 */
package com.melvalia.ess.bean;

import android.graphics.Bitmap;

/**
 * 抽屉头部：头像、姓名、人力资源号
 */
public class PersonHeader {
    private final Bitmap photo;
    private final String userName;
    private final String loginName;

    public PersonHeader(Bitmap photo, String userName, String loginName) {
        this.photo = photo;
        this.userName = userName;
        this.loginName = loginName;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public String getUserName() {
        return userName;
    }

    public String getLoginName() {
        return loginName;
    }
}
