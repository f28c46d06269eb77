/*
 * Holds a single URL string, the body type of the PinganService call.
 */
package com.melvalia.ess.remote.bean;

public class PinganReturn {
    private String pinganUrl;

    public String getPinganUrl() {
        return pinganUrl;
    }

    public void setPinganUrl(String pinganUrl) {
        this.pinganUrl = pinganUrl;
    }
}
