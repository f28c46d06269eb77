/*
 * Plain data holder for one ad entry, the element type of the list from the ad page request, with
 * a getter and setter for each field. Every field starts null until it is set. The click count is
 * a BigInteger, so it has no fixed upper bound.
 */
package com.melvalia.ess.remote.bean;

import java.math.BigInteger;

public class AdBean {
    private String chargeMan;
    private String adName;
    private String adUnit;
    private String adType;
    private String adPic;
    private String adUrl;
    private String adContent;
    /**
     * Because this is a BigInteger rather than a long, compare values with equals or compareTo,
     * not ==.
     */
    private BigInteger clickNum;

    public String getChargeMan() {
        return chargeMan;
    }

    public void setChargeMan(String chargeMan) {
        this.chargeMan = chargeMan;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdPic() {
        return adPic;
    }

    public void setAdPic(String adPic) {
        this.adPic = adPic;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdContent() {
        return adContent;
    }

    public void setAdContent(String adContent) {
        this.adContent = adContent;
    }

    public BigInteger getClickNum() {
        return clickNum;
    }

    public void setClickNum(BigInteger clickNum) {
        this.clickNum = clickNum;
    }
}
