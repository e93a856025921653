/*
 * Stand-in for Huawei Push Kit's SendException (com.huawei.hms:push), which no registry this build
 * reaches serves: why an upstream message could not be sent, with its error code.
 */
package com.huawei.hms.push;

public class SendException extends Exception {

    private final int errorCode;

    public SendException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
