/*
 * Exception for failed HTTP requests that carries a numeric error code plus an optional title and
 * detail. The code is -500000 unless a constructor or setErrorCode sets another.
 */
package com.dalvavex.video.base.http;

import android.text.TextUtils;

public class HttpException extends Exception {

    private String errorTitle = "";
    private String errorDetail = "";

    /**
     * Public and mutable, so callers can change the code directly as well as through setErrorCode.
     */
    public int errorCode = -500000;

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(String detailMessage, int errorCode) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    /**
     * A null or empty title or detail keeps the default "", so getErrorTitle and getErrorDetail
     * never return null.
     */
    public HttpException(String detailMessage, int errorCode, String errTitle, String errDetail) {
        super(detailMessage);
        this.errorCode = errorCode;
        if (!TextUtils.isEmpty(errTitle)) {
            errorTitle = errTitle;
        }
        if (!TextUtils.isEmpty(errDetail)) {
            errorDetail = errDetail;
        }
    }

    public HttpException(String detailMessage, Throwable e) {
        super(detailMessage, e);
    }


    public HttpException(Throwable e) {
        super(e);
    }


    public HttpException(Throwable e, int errorCode) {
        super(e);
        this.errorCode = errorCode;
    }


    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode (int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
