/*
 * Carries the fields of one TCP packet record, each kept as a String, so addresses, ports,
 * sequence and acknowledgement numbers, window values and length are never parsed or range-checked
 * here. Callers fill it through setters and read it back through getters. toString renders all
 * fields in declaration order as one line of text.
 */
package com.mitavan.smartagentpro.models;

public class TcpPacket {

    /**
     * Like every other field, stays null until its setter runs; toString then prints the text null
     * inside the quotes.
     */
    private String timestamp;
    private String sourceAddress;
    private String destinationAddress;
    private String sourcePort;
    private String destinationPort;
    private String flag;
    /**
     * seq and ack hold their numbers as text, so values above Integer.MAX_VALUE survive unchanged,
     * but comparing them needs parsing by the caller, since string order puts "10" before "9".
     */
    private String seq;
    private String ack;
    private String win;
    private String windowScale;
    private String windowSize;
    private String length;

    /**
     * key, millisFromStart and tag are declared apart from the packet header fields, but they are
     * stored and printed the same way.
     */
    private String key;
    private String millisFromStart;
    private String tag;

    public String getAck() {
        return ack;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public String getDestinationPort() {
        return destinationPort;
    }

    public String getFlag() {
        return flag;
    }

    public String getKey() {
        return key;
    }

    public String getLength() {
        return length;
    }

    public String getMillisFromStart() {
        return millisFromStart;
    }

    public String getSeq() {
        return seq;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public String getSourcePort() {
        return sourcePort;
    }

    public String getTag() {
        return tag;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getWin() {
        return win;
    }

    public String getWindowScale() {
        return windowScale;
    }

    public String getWindowSize() {
        return windowSize;
    }

    public void setAck(String ack) {
        this.ack = ack;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setDestinationPort(String destinationPort) {
        this.destinationPort = destinationPort;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setMillisFromStart(String millisFromStart) {
        this.millisFromStart = millisFromStart;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public void setSourcePort(String sourcePort) {
        this.sourcePort = sourcePort;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setWin(String win) {
        this.win = win;
    }

    public void setWindowScale(String windowScale) {
        this.windowScale = windowScale;
    }

    public void setWindowSize(String windowSize) {
        this.windowSize = windowSize;
    }

    /**
     * Builds a single line such as TcpPacket{timestamp='...', sourceAddress='...', ...} covering
     * all fifteen fields; a field that was never set appears as 'null' with quotes around it.
     */
    @Override
    public String toString() {
        return "TcpPacket{" +
                "timestamp='" + timestamp + '\'' +
                ", sourceAddress='" + sourceAddress + '\'' +
                ", destinationAddress='" + destinationAddress + '\'' +
                ", sourcePort='" + sourcePort + '\'' +
                ", destinationPort='" + destinationPort + '\'' +
                ", flag='" + flag + '\'' +
                ", seq='" + seq + '\'' +
                ", ack='" + ack + '\'' +
                ", win='" + win + '\'' +
                ", windowScale='" + windowScale + '\'' +
                ", windowSize='" + windowSize + '\'' +
                ", length='" + length + '\'' +
                ", key='" + key + '\'' +
                ", millisFromStart='" + millisFromStart + '\'' +
                ", tag='" + tag + '\'' +
                '}';
    }
}
