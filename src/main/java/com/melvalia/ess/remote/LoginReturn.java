/*
 * Gson model of the login reply: success flag, status, message, mobile, user name, photo,
 * permission codes and a BPM token. Setters exist only for success and message.
 */
package com.melvalia.ess.remote;

import java.util.List;

/**
 * 登录接口 auth/mobile-login 的返回
 */
public class LoginReturn {
    private boolean success;
    private String status;
    private String message;
    /**
     * 不为空时需要短信验证码
     */
    private String mobile;
    private String username;
    private String photo;
    private List<String> permissions;
    private String bpmtoken;

    /**
     * Named getSuccess rather than isSuccess; it reads false when the JSON has no success field.
     */
    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUsername() {
        return username;
    }

    public String getPhoto() {
        return photo;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public String getBpmtoken() {
        return bpmtoken;
    }
}
