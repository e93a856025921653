/*
 * Stand-in for Huawei HMS Core's ApiException (com.huawei.hms:base), which no registry this build
 * reaches serves. Only what the app calls.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
