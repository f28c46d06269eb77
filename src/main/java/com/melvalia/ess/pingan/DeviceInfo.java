/*
 * Mutable holder for a device's identifiers and network details, all kept as unvalidated strings,
 * filled through setters after the empty constructor and read back through the matching getters.
 */
package com.melvalia.ess.pingan;

public class DeviceInfo {

    private String deviceID;
    private String fullDeviceNumber;
    /**
     * Held as text, not a number, so any reader must parse it; nothing here checks that it is
     * numeric.
     */
    private String simCardCount;
    private String deviceType;
    private String deviceName;
    private String macAddr;
    private String ipType;
    private String sourceIP;
    private String lbs;

    /**
     * Leaves every field null until its setter runs, so getters on a fresh instance return null.
     */
    public DeviceInfo(){

    }

    public String getLbs() {
        return lbs;
    }

    public void setLbs(String lbs) {
        this.lbs = lbs;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getFullDeviceNumber() {
        return fullDeviceNumber;
    }

    public void setFullDeviceNumber(String fullDeviceNumber) {
        this.fullDeviceNumber = fullDeviceNumber;
    }

    public String getSimCardCount() {
        return simCardCount;
    }

    public void setSimCardCount(String simCardCount) {
        this.simCardCount = simCardCount;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getIpType() {
        return ipType;
    }

    public void setIpType(String ipType) {
        this.ipType = ipType;
    }

    public String getSourceIP() {
        return sourceIP;
    }

    public void setSourceIP(String sourceIP) {
        this.sourceIP = sourceIP;
    }

}
