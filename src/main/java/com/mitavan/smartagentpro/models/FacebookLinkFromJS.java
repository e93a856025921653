/*
 * Holds a video id and four video source strings: high and standard definition, each with a
 * no-ratelimit variant. Values are exposed through plain getters and setters with no logic. No
 * constructor is declared, so the implicit one leaves every field null until it is set.
 */
package com.mitavan.smartagentpro.models;

public class FacebookLinkFromJS {

  private String hd_src;
  private String hd_src_no_ratelimit;
  private String sd_src;
  private String sd_src_no_ratelimit;
  private String video_id;

  public String getHd_src() {
    return hd_src;
  }

  public String getHd_src_no_ratelimit() {
    return hd_src_no_ratelimit;
  }

  public String getSd_src() {
    return sd_src;
  }

  public String getSd_src_no_ratelimit() {
    return sd_src_no_ratelimit;
  }

  public String getVideo_id() {
    return video_id;
  }

  public void setHd_src(String hd_src) {
    this.hd_src = hd_src;
  }

  public void setHd_src_no_ratelimit(String hd_src_no_ratelimit) {
    this.hd_src_no_ratelimit = hd_src_no_ratelimit;
  }

  public void setSd_src(String sd_src) {
    this.sd_src = sd_src;
  }

  public void setSd_src_no_ratelimit(String sd_src_no_ratelimit) {
    this.sd_src_no_ratelimit = sd_src_no_ratelimit;
  }

  public void setVideo_id(String video_id) {
    this.video_id = video_id;
  }
}
