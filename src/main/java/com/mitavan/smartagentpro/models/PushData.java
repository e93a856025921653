/*
 * Carries one push record's action, message, message_id, id, idScript and endTimestamp as Strings
 * with plain accessors.
 */
package com.mitavan.smartagentpro.models;

public class PushData {
    /**
     * Fields have package access, so classes in this package can read or write them directly
     * without going through the setters.
     */
    String action;
    String endTimestamp;
    String id;
    String idScript;
    String message;
    /**
     * message_id and id are separate fields; nothing here relates them.
     */
    String message_id;

    public String getAction() {
        return action;
    }

    public String getEndTimestamp() {
        return endTimestamp;
    }

    public String getId() {
        return id;
    }

    public String getIdScript() {
        return idScript;
    }

    public String getMessage() {
        return message;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdScript(String idScript) {
        this.idScript = idScript;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }
}
