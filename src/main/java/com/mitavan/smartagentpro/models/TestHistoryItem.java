/*
 * Bundles the results of one history entry: one slot for each kind of test (latency, browsing,
 * file transfer, several per-app tests, connectivity, call, idle and capacity), plus event data, a
 * server extra object and three connectivity counters. Each slot is independent, and any slot the
 * caller never sets stays null, so readers need to check each one before use. Nothing here links
 * the slots to each other or computes any value from them.
 */
package com.mitavan.smartagentpro.models;

public class TestHistoryItem {

   /**
    * Each of these test-data references is assigned as passed in, without copying, so the item
    * shares the object with whoever built it.
    */
   private LatencyTestData latencyTestData;
   private BrowsingTestData browsingTestData;
   private FileTransferTestData fileTransferTestData;
   private WhatsAppTestData whatsAppTestData;
   private FacebookTestData facebookTestData;
   private InstagramTestData instagramTestData;
   private SpotifyTestData spotifyTestData;
   private YoutubeTestData youtubeTestData;
   private ConnectivityTestData connectivityTestData;
   private EventData eventData;
   private CallTestData callTestData;
   private IdleTestData idleTestData;
   private CapacityTestData capacityTestData;
   /**
    * Typed as ServerResponseExtra and kept alongside the test results; nothing in this class reads
    * its contents.
    */
   private ServerResponseExtra extra;
   /**
    * The three connectivity counters are plain ints that start at 0 and are set separately.
    * Nothing here derives connectivityTotal from the WiFi and mobile values, so a caller that
    * wants total = wifi + mobile, for example 3 + 2 = 5, must set all three itself.
    */
   private int connectivityTotalWiFi;
   private int connectivityTotalMobile;
   private int connectivityTotal;


    public BrowsingTestData getBrowsingTestData() {
        return browsingTestData;
    }

    public CallTestData getCallTestData() {
        return callTestData;
    }

    public CapacityTestData getCapacityTestData() {
        return capacityTestData;
    }

    public ConnectivityTestData getConnectivityTestData() {
        return connectivityTestData;
    }

    /**
     * Returns 0 if setConnectivityTotal was never called, which cannot be told apart from a real
     * total of zero.
     */
    public int getConnectivityTotal() {
        return connectivityTotal;
    }

    public int getConnectivityTotalMobile() {
        return connectivityTotalMobile;
    }

    public int getConnectivityTotalWiFi() {
        return connectivityTotalWiFi;
    }

    public EventData getEventData() {
        return eventData;
    }

    public ServerResponseExtra getExtra() {
        return extra;
    }

    public FacebookTestData getFacebookTestData() {
        return facebookTestData;
    }

    public FileTransferTestData getFileTransferTestData() {
        return fileTransferTestData;
    }

    public IdleTestData getIdleTestData() {
        return idleTestData;
    }

    public InstagramTestData getInstagramTestData() {
        return instagramTestData;
    }

    public LatencyTestData getLatencyTestData() {
        return latencyTestData;
    }

    public SpotifyTestData getSpotifyTestData() {
        return spotifyTestData;
    }

    public WhatsAppTestData getWhatsAppTestData() {
        return whatsAppTestData;
    }

    public YoutubeTestData getYoutubeTestData() {
        return youtubeTestData;
    }

    /**
     * Setters accept null, which empties the slot again.
     */
    public void setBrowsingTestData(BrowsingTestData browsingTestData) {

        this.browsingTestData = browsingTestData;
    }

    public void setCallTestData(CallTestData callTestData) {

        this.callTestData = callTestData;
    }

    public void setCapacityTestData(CapacityTestData capacityTestData) {

        this.capacityTestData = capacityTestData;
    }

    public void setConnectivityTestData(ConnectivityTestData connectivityTestData) {

        this.connectivityTestData = connectivityTestData;
    }

    public void setConnectivityTotal(int connectivityTotal) {
        this.connectivityTotal = connectivityTotal;
    }

    public void setConnectivityTotalMobile(int connectivityTotalMobile) {
        this.connectivityTotalMobile = connectivityTotalMobile;
    }

    public void setConnectivityTotalWiFi(int connectivityTotalWiFi) {
        this.connectivityTotalWiFi = connectivityTotalWiFi;
    }

    public void setEventData(EventData eventData) {
        this.eventData = eventData;
    }

    public void setExtra(ServerResponseExtra extra) {
        this.extra = extra;
    }

    public void setFacebookTestData(FacebookTestData facebookTestData) {
        this.facebookTestData = facebookTestData;
    }

    public void setFileTransferTestData(FileTransferTestData fileTransferTestData) {
        this.fileTransferTestData = fileTransferTestData;
    }

    public void setIdleTestData(IdleTestData idleTestData) {
        this.idleTestData = idleTestData;
    }

    public void setInstagramTestData(InstagramTestData instagramTestData) {
        this.instagramTestData = instagramTestData;
    }

    public void setLatencyTestData(LatencyTestData latencyTestData) {
        this.latencyTestData = latencyTestData;
    }

    public void setSpotifyTestData(SpotifyTestData spotifyTestData) {

        this.spotifyTestData = spotifyTestData;
    }

    public void setWhatsAppTestData(WhatsAppTestData whatsAppTestData) {
        this.whatsAppTestData = whatsAppTestData;
    }

    public void setYoutubeTestData(YoutubeTestData youtubeTestData) {

        this.youtubeTestData = youtubeTestData;
    }



}
