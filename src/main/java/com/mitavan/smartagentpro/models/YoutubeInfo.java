/*
 * Describes one media format entry: its addresses, container and codecs, dimensions, frame rate,
 * rates, protocol, preference and language. A single sixteen-argument constructor fills every
 * field at once, setters can change them later, and toString renders them all as text. Every value
 * except abr is a String kept exactly as passed, with no parsing or checks.
 */
package com.mitavan.smartagentpro.models;

public class YoutubeInfo {

    /**
     * Fields keep underscore names such as manifest_url and format_id, and their accessors keep
     * the same spelling, e.g. getFormat_id, so renaming a field means renaming its getter and
     * setter too.
     */
    private String manifest_url;
    private String format_note;
    private String ext;
    private String acodec;
    private String url;
    private String width;
    private String protocol;
    private String height;
    private String preference;
    private String vcodec;
    private String format_id;
    /**
     * The only primitive field: it cannot be null and holds whole numbers only, so a fractional
     * value has to be converted to int before it reaches the constructor or setAbr.
     */
    private int abr;
    private String fps;
    private String tbr;
    private String format;
    private String language;

    /**
     * Arguments are positional and fifteen of the sixteen are Strings, so swapping two of them,
     * such as width and height, still compiles and silently stores each value in the other's
     * field; the int abr sits twelfth, between format_id and fps.
     */
    public YoutubeInfo(String manifest_url, String format_note, String ext, String acodec, String url, String width, String protocol, String height, String preference, String vcodec, String format_id, int abr, String fps, String tbr, String format, String language) {
        this.manifest_url = manifest_url;
        this.format_note = format_note;
        this.ext = ext;
        this.acodec = acodec;
        this.url = url;
        this.width = width;
        this.protocol = protocol;
        this.height = height;
        this.preference = preference;
        this.vcodec = vcodec;
        this.format_id = format_id;
        this.abr = abr;
        this.fps = fps;
        this.tbr = tbr;
        this.format = format;
        this.language = language;
    }

    public int getAbr() {
        return abr;
    }

    public String getAcodec() {
        return acodec;
    }

    public String getExt() {
        return ext;
    }

    public String getFormat() {
        return format;
    }

    public String getFormat_id() {
        return format_id;
    }

    public String getFormat_note() {
        return format_note;
    }

    public String getFps() {
        return fps;
    }

    public String getHeight() {
        return height;
    }

    public String getLanguage() {
        return language;
    }

    public String getManifest_url() {
        return manifest_url;
    }

    public String getPreference() {
        return preference;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getTbr() {
        return tbr;
    }

    public String getUrl() {
        return url;
    }

    public String getVcodec() {
        return vcodec;
    }

    public String getWidth() {
        return width;
    }

    public void setAbr(int abr) {
        this.abr = abr;
    }

    public void setAcodec(String acodec) {
        this.acodec = acodec;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setFormat_id(String format_id) {
        this.format_id = format_id;
    }

    public void setFormat_note(String format_note) {
        this.format_note = format_note;
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setManifest_url(String manifest_url) {
        this.manifest_url = manifest_url;
    }

    public void setPreference(String preference) {
        this.preference = preference;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setTbr(String tbr) {
        this.tbr = tbr;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVcodec(String vcodec) {
        this.vcodec = vcodec;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "YoutubeInfo{" +
                "manifest_url='" + manifest_url + '\'' +
                ", format_note='" + format_note + '\'' +
                ", ext='" + ext + '\'' +
                ", acodec='" + acodec + '\'' +
                ", url='" + url + '\'' +
                ", width='" + width + '\'' +
                ", protocol='" + protocol + '\'' +
                ", height='" + height + '\'' +
                ", preference='" + preference + '\'' +
                ", vcodec='" + vcodec + '\'' +
                ", format_id='" + format_id + '\'' +
                ", abr='" + abr + '\'' +
                ", fps='" + fps + '\'' +
                ", tbr='" + tbr + '\'' +
                ", format='" + format + '\'' +
                ", language='" + language + '\'' +
                '}';
    }
}
