package com.mitavan.smartagentpro.qoe.models;

/**
 * One coverage sample, either a mobile network record or a WiFi record as type says. Every value is
 * a String; neighboursWifi and neighboringCellInfo hold JSON lists.
 */
public class CoverageData {
    private String type, idClient, idLicense, idAccount, timestamp;
    private String latitude, longitude, accuracy, speed, altitude;
    private String deviceManufacturer, deviceName, deviceModel, deviceOsVersion, deviceApi, deviceBuild, deviceCodeName;
    private String bssid, ssid, wifiFrequency, channel, linkSpeed, rssi, securityProtocol, bandwidth, neighboursWifi;
    private String isp, ipPublic, ispCountry, lanMobile;
    private String netType, technology, networkOperator, networkOperatorCountry, networkOperatorMcc, networkOperatorMnc;
    private String simName, simMccMnc, simCountry, simMcc, simMnc, roaming;
    private String frequency, band, longCid, lac_tac, cid, gsmRxLev, neighboringCellInfo;
    private String wcdmaRnc, wcdmaPsc, wcdmaRscp, wcdmaEcno;
    private String lteEnb, ltePci, lteRsrp, lteRsrq, lteSnr;
    private String errorLog, id;

    public String getTimestamp() {
        return timestamp;
    }

    public String getBssid() {
        return bssid;
    }

    public String getTechnology() {
        return technology;
    }

    public String getSimName() {
        return simName;
    }

    public String getBand() {
        return band;
    }

    public String getGsmRxLev() {
        return gsmRxLev;
    }

    public String getWcdmaRscp() {
        return wcdmaRscp;
    }

    public String getLteRsrp() {
        return lteRsrp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }

    public void setIdLicense(String idLicense) {
        this.idLicense = idLicense;
    }

    public void setIdAccount(String idAccount) {
        this.idAccount = idAccount;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    public void setDeviceApi(String deviceApi) {
        this.deviceApi = deviceApi;
    }

    public void setDeviceBuild(String deviceBuild) {
        this.deviceBuild = deviceBuild;
    }

    public void setDeviceCodeName(String deviceCodeName) {
        this.deviceCodeName = deviceCodeName;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setWifiFrequency(String wifiFrequency) {
        this.wifiFrequency = wifiFrequency;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setLinkSpeed(String linkSpeed) {
        this.linkSpeed = linkSpeed;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public void setSecurityProtocol(String securityProtocol) {
        this.securityProtocol = securityProtocol;
    }

    public void setBandwidth(String bandwidth) {
        this.bandwidth = bandwidth;
    }

    public void setNeighboursWifi(String neighboursWifi) {
        this.neighboursWifi = neighboursWifi;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setIpPublic(String ipPublic) {
        this.ipPublic = ipPublic;
    }

    public void setIspCountry(String ispCountry) {
        this.ispCountry = ispCountry;
    }

    public void setLanMobile(String lanMobile) {
        this.lanMobile = lanMobile;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public void setNetworkOperatorCountry(String networkOperatorCountry) {
        this.networkOperatorCountry = networkOperatorCountry;
    }

    public void setNetworkOperatorMcc(String networkOperatorMcc) {
        this.networkOperatorMcc = networkOperatorMcc;
    }

    public void setNetworkOperatorMnc(String networkOperatorMnc) {
        this.networkOperatorMnc = networkOperatorMnc;
    }

    public void setSimName(String simName) {
        this.simName = simName;
    }

    public void setSimMccMnc(String simMccMnc) {
        this.simMccMnc = simMccMnc;
    }

    public void setSimCountry(String simCountry) {
        this.simCountry = simCountry;
    }

    public void setSimMcc(String simMcc) {
        this.simMcc = simMcc;
    }

    public void setSimMnc(String simMnc) {
        this.simMnc = simMnc;
    }

    public void setRoaming(String roaming) {
        this.roaming = roaming;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public void setLongCid(String longCid) {
        this.longCid = longCid;
    }

    public void setLac_tac(String lac_tac) {
        this.lac_tac = lac_tac;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setGsmRxLev(String gsmRxLev) {
        this.gsmRxLev = gsmRxLev;
    }

    public void setNeighboringCellInfo(String neighboringCellInfo) {
        this.neighboringCellInfo = neighboringCellInfo;
    }

    public void setWcdmaRnc(String wcdmaRnc) {
        this.wcdmaRnc = wcdmaRnc;
    }

    public void setWcdmaPsc(String wcdmaPsc) {
        this.wcdmaPsc = wcdmaPsc;
    }

    public void setWcdmaRscp(String wcdmaRscp) {
        this.wcdmaRscp = wcdmaRscp;
    }

    public void setWcdmaEcno(String wcdmaEcno) {
        this.wcdmaEcno = wcdmaEcno;
    }

    public void setLteEnb(String lteEnb) {
        this.lteEnb = lteEnb;
    }

    public void setLtePci(String ltePci) {
        this.ltePci = ltePci;
    }

    public void setLteRsrp(String lteRsrp) {
        this.lteRsrp = lteRsrp;
    }

    public void setLteRsrq(String lteRsrq) {
        this.lteRsrq = lteRsrq;
    }

    public void setLteSnr(String lteSnr) {
        this.lteSnr = lteSnr;
    }

    public void setErrorLog(String errorLog) {
        this.errorLog = errorLog;
    }

    public void setId(String id) {
        this.id = id;
    }
}
