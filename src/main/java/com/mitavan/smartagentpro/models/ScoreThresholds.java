/*
 * Holds one ScoreFields set for each of seven test kinds, so a value is reached first by test and
 * then by metric, for example getSPEED_TEST().getDownloadSpeed_wifi().
 */
package com.mitavan.smartagentpro.models;

public class ScoreThresholds {

    /**
     * These fields have package access instead of private, so other classes in this package can
     * read or assign them directly as well as through the accessors; any test kind never set stays
     * null.
     */
    ScoreFields CAPACITY_TEST;
    ScoreFields BROWSING_TEST;
    ScoreFields FILE_TRANSFER_TEST;
    ScoreFields IDLE_TEST;
    ScoreFields LATENCY_TEST;
    ScoreFields SPEED_TEST;
    ScoreFields YOUTUBE_TEST;

    /**
     * The accessors are ordered alphabetically, unlike the fields, and only return or replace the
     * stored reference.
     */
    public ScoreFields getBROWSING_TEST() {
        return BROWSING_TEST;
    }

    public ScoreFields getCAPACITY_TEST() {
        return CAPACITY_TEST;
    }

    public ScoreFields getFILE_TRANSFER_TEST() {
        return FILE_TRANSFER_TEST;
    }

    public ScoreFields getIDLE_TEST() {
        return IDLE_TEST;
    }

    public ScoreFields getLATENCY_TEST() {
        return LATENCY_TEST;
    }

    public ScoreFields getSPEED_TEST() {
        return SPEED_TEST;
    }

    public ScoreFields getYOUTUBE_TEST() {
        return YOUTUBE_TEST;
    }

    public void setBROWSING_TEST(ScoreFields BROWSING_TEST) {
        this.BROWSING_TEST = BROWSING_TEST;
    }

    public void setCAPACITY_TEST(ScoreFields CAPACITY_TEST) {
        this.CAPACITY_TEST = CAPACITY_TEST;
    }

    public void setFILE_TRANSFER_TEST(ScoreFields FILE_TRANSFER_TEST) {
        this.FILE_TRANSFER_TEST = FILE_TRANSFER_TEST;
    }

    public void setIDLE_TEST(ScoreFields IDLE_TEST) {
        this.IDLE_TEST = IDLE_TEST;
    }

    public void setLATENCY_TEST(ScoreFields LATENCY_TEST) {
        this.LATENCY_TEST = LATENCY_TEST;
    }

    public void setSPEED_TEST(ScoreFields SPEED_TEST) {
        this.SPEED_TEST = SPEED_TEST;
    }

    public void setYOUTUBE_TEST(ScoreFields YOUTUBE_TEST) {
        this.YOUTUBE_TEST = YOUTUBE_TEST;
    }
}
