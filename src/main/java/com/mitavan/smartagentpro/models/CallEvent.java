/*
 * Holds an id, a title and a java.util.Date for one call. The Date is stored and returned by
 * reference, so changing that Date object elsewhere changes this event too.
 */
package com.mitavan.smartagentpro.models;

import java.util.Date;

public class CallEvent {
    private int idCall;
    private String title;
    private Date date;

    /**
     * Leaves idCall at 0, and title and date null.
     */
    public CallEvent() {
    }

    public CallEvent(int idCall, String title, Date date) {
        this.idCall = idCall;
        this.title = title;
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public int getIdCall() {
        return idCall;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setIdCall(int idCall) {
        this.idCall = idCall;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
