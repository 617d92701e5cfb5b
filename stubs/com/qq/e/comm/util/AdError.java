package com.qq.e.comm.util;

/**
 * Stand-in for the second ad network's error report.
 */
public class AdError {
    private int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
