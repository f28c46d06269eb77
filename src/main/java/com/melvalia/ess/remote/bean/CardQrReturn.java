package com.melvalia.ess.remote.bean;

/**
 * hr/card/qrimage 的返回：卡片二维码图片的 Base64 文本（ImgUtil.base64ToBitmap 可读）
 */
public class CardQrReturn {
    private String qrimage;

    public String getQrimage() {
        return qrimage;
    }
}
