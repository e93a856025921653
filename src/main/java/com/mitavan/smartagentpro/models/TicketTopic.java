/*
 * Pairs a topic label with its topic_id; the no-argument constructor leaves both null until the
 * setters run.
 */
package com.mitavan.smartagentpro.models;

public class TicketTopic
{
    private String topic;
    private String topic_id;

    public TicketTopic()
    {

    }

    public String getTopic()
    {
        return topic;
    }

    public String getTopic_id()
    {
        return topic_id;
    }

    public void setTopic(String topic)
    {
        this.topic = topic;
    }

    public void setTopic_id(String topic_id)
    {
        this.topic_id = topic_id;
    }
}
