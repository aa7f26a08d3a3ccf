/*
 * Plain data holder for a device description: a number, IMEI, Android ID, serial, hardware info
 * and SDK level. @Keep stops code shrinking from removing or renaming it, so reflection-based
 * serializers still find its fields. The empty constructor lets such tools create an instance
 * before filling it through the setters.
 */
package com.zenrefen.tomatotimetracker.ui.mainactivity;

import androidx.annotation.Keep;

@Keep
public class Person {

    private long secretNumber;

    private String imei;
    private String androidId;
    private String serialId;
    private String hardInfo;

    private int sdkint;

    /**
     * Stores all six values as given, with no checks, so null strings pass straight through.
     */
    public Person(long secretNumber, String imei, String androidId, String serialId, String hardInfo, int sdkint) {
        this.secretNumber = secretNumber;
        this.imei = imei;
        this.androidId = androidId;
        this.serialId = serialId;
        this.hardInfo = hardInfo;
        this.sdkint = sdkint;
    }

    /**
     * Leaves the strings null and the numbers zero until the setters run.
     */
    public Person() {

    }

    public String getAndroidId() {
        return androidId;
    }

    public String getHardInfo() {
        return hardInfo;
    }

    public String getImei() {
        return imei;
    }

    public int getSdkint() {
        return sdkint;
    }

    public long getSecretNumber() {
        return secretNumber;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setHardInfo(String hardInfo) {
        this.hardInfo = hardInfo;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSdkint(int sdkint) {
        this.sdkint = sdkint;
    }

    public void setSecretNumber(long secretNumber) {
        this.secretNumber = secretNumber;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }
}
