/*
 * Holds one support ticket as seventeen String fields, from its number and id through user,
 * status, due dates and timestamps to the agent and staff id. All values, including flags such as
 * isanswered and reopened and every date field, stay text: nothing is parsed, validated or
 * compared, so callers decide how to interpret them. Each field has one getter and one setter, and
 * no field is tied to another.
 */
package com.mitavan.smartagentpro.models;

public class Ticket
{
    /**
     * number and ticket_id are separate fields with separate setters; nothing keeps them in step
     * or checks that either is set.
     */
    private String number;
    private String user_id;
    private String user_email_id;
    private String status;
    /**
     * Kept as a String rather than a boolean, so whatever text was stored is returned unchanged; a
     * caller testing it must compare the text.
     */
    private String isanswered;
    private String duedate;
    private String est_duedate;
    private String reopened;
    private String subject;
    private String ticket_id;
    private String priority;
    /**
     * lastupdate and updated are two separate fields, as are duedate and est_duedate; each one of
     * a pair is set independently of the other.
     */
    private String lastupdate;
    private String created;
    private String closed;
    private String updated;
    /**
     * agent and staff_id are stored independently, so one can be set while the other stays null.
     */
    private String agent;
    private String staff_id;

    public String getAgent() {
        return agent;
    }

    public String getClosed() {
        return closed;
    }

    public String getCreated() {
        return created;
    }

    public String getDuedate() {
        return duedate;
    }

    public String getEst_duedate() {
        return est_duedate;
    }

    public String getIsanswered() {
        return isanswered;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public String getNumber() {
        return number;
    }

    public String getPriority() {
        return priority;
    }

    public String getReopened() {
        return reopened;
    }

    public String getStaff_id() {
        return staff_id;
    }

    public String getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public String getTicket_id() {
        return ticket_id;
    }

    public String getUpdated() {
        return updated;
    }

    public String getUser_email_id() {
        return user_email_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setClosed(String closed) {
        this.closed = closed;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDuedate(String duedate) {
        this.duedate = duedate;
    }

    public void setEst_duedate(String est_duedate) {
        this.est_duedate = est_duedate;
    }

    public void setIsanswered(String isanswered) {
        this.isanswered = isanswered;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setReopened(String reopened) {
        this.reopened = reopened;
    }

    public void setStaff_id(String staff_id) {
        this.staff_id = staff_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public void setUser_email_id(String user_email_id) {
        this.user_email_id = user_email_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
