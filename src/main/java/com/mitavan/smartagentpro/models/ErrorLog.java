package com.mitavan.smartagentpro.models;

/**
 * One error reported for a test run. message is shown to the user as is.
 */
public class ErrorLog {
    private String message;

    public String getMessage() {
        return message;
    }
}
