/*
 * Carries the WeChat Pay parameters passed from a page: partner id, prepay id, nonce, timestamp
 * and signature. The class offers only getters, and nothing in it sets the fields.
 */
package com.melvalia.ess.wxapi;

/**
 * 页面传来的微信支付参数
 */
public class WxpayBean {
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
