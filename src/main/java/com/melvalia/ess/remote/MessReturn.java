/*
 * Gson model of the password-reset replies; success reads false when absent from the JSON.
 */
package com.melvalia.ess.remote;

import com.melvalia.ess.remote.base.CallBackEntity;

/**
 * 找回密码接口的返回
 */
public class MessReturn extends CallBackEntity {
    private boolean success;
    private String message;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
