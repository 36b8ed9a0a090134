/*
 * Stand-in for the GDT (Tencent ads) SDK's error value (com.qq.e.comm.util.AdError), which no
 * registry serves. Carries the code and message a failed ad request reports. Only the members the
 * app calls, plus the constructor the stand-in ad classes use.
 */
package com.qq.e.comm.util;

public class AdError {

    /** The code GDT reports when no ad is returned for a request. */
    public static final int NO_AD = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** The answer of every request in these stand-ins: there is no ad service, so no ad. */
    public static AdError noAdError() {
        return new AdError(NO_AD, "no ad: no ad service in this build");
    }
}
