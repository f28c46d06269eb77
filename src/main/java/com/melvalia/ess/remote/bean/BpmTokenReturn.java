/*
 * Gson model holding only the bpmtoken string.
 */
package com.melvalia.ess.remote.bean;

/**
 * auth/bpmtoken 的返回
 */
public class BpmTokenReturn {
    private String bpmtoken;

    public String getBpmtoken() {
        return bpmtoken;
    }
}
