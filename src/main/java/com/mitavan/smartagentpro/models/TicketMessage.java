/*
 * Holds one message of a ticket thread: text fields for the thread id, title, body, format,
 * timestamps, source, address, type and poster, an untyped extra value, and a list of Attachment
 * objects, all exposed through getters and setters without checks.
 */
package com.mitavan.smartagentpro.models;

import java.util.ArrayList;

public class TicketMessage
{
    private String thread_id;
    private String title;
    private String body;
    /**
     * format is a free String; nothing here checks the body against it.
     */
    private String format;
    private String created;
    private String updated;
    private String source;
    private String ipAddress;
    private String type;
    private String poster;
    /**
     * Declared as Object, so any value can be stored; readers must check its runtime type before
     * casting.
     */
    private Object extra;
    /**
     * Stays null until setAttachments runs; callers iterating it must handle that case, since no
     * empty list is created here.
     */
    private ArrayList<Attachment> attachments;

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public String getBody() {
        return body;
    }

    public String getCreated() {
        return created;
    }

    public Object getExtra() {
        return extra;
    }

    public String getFormat() {
        return format;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getPoster() {
        return poster;
    }

    public String getSource() {
        return source;
    }

    public String getThread_id() {
        return thread_id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUpdated() {
        return updated;
    }

    /**
     * Keeps the caller's ArrayList itself, so adding or removing attachments on that list also
     * changes this message.
     */
    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setThread_id(String thread_id) {
        this.thread_id = thread_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }
}
