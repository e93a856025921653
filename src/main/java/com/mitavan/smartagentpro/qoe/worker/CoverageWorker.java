/*
 * Samples radio coverage as a background WorkManager job and stores each sample as a JSON row in
 * the local coverageData table. doWork first asks the configured server for a map from DNS server
 * IPs to names. When WiFi is connected, it then looks up the public IP and ISP, waits for the last
 * known location and builds a WiFi record. Next it calls requestLocation, which reads serving and
 * neighbour cells into instance fields and, in an asynchronous location callback, builds,
 * validates and inserts the mobile record together with any pending WiFi record. doWork reports
 * success without waiting for that callback.
 */
package com.mitavan.smartagentpro.qoe.worker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.qoe.models.CoverageData;
import com.mitavan.smartagentpro.qoe.models.DataFromDB;
import com.mitavan.smartagentpro.qoe.models.IpInfo;
import com.mitavan.smartagentpro.models.NeighbourWifi;
import com.mitavan.smartagentpro.qoe.models.Neighbours;
import com.mitavan.smartagentpro.qoe.models.ServerResponseLanMobile;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

import json.JsonMapper;

import com.google.android.gms.location.LocationServices;

import app.settings.HttpUtil;
import app.tasks.QoeUtils;

import app.db.QoeDatabaseHelper;
import app.db.QoeDatabaseUtils;

import client.ClientHelper;

/**
 * The instance fields carry state between steps of one run. doWork sets telephonyManager,
 * wifiManager, location and wifiData; readCellInfo fills the cell and signal fields; the location
 * callback reads all of them to build and store the records. The calls must run in that order,
 * because buildMobileData and readCellInfo dereference telephonyManager and the neighbour lists
 * without null checks.
 */
public class CoverageWorker extends Worker {

    /**
     * Worker context, used for permission checks, preferences, system services and the database
     * helper.
     */
    private Context context;
    /**
     * WiFi record built by doWork before requestLocation is called; the location callback inserts
     * it if it is non-null.
     */
    private CoverageData wifiData;
    /**
     * Mobile record assigned inside the location callback. buildMobileData has a local of the same
     * name, so this field is only written by the callback.
     */
    CoverageData coverageData;

    /**
     * Static, so values from an earlier successful lookup stay in place for later runs in the same
     * process when the public IP lookup fails or is skipped.
     */
    private static String isp;
    private static String ipPublic;
    private static String ispCountry;
    /**
     * Filled by doWork from the server response and read by getDnsServerName; it stays null until
     * a response without the FAIL marker has been parsed.
     */
    public static Map<String, String> lanMobileMap;

    // Location
    private Location location;
    /**
     * Task for the last known location; its completion listener builds and stores the mobile
     * record.
     */
    Task<Location> locationTask;

    /**
     * Obtained in doWork before requestLocation runs; readCellInfo and buildMobileData call it
     * directly.
     */
    private TelephonyManager telephonyManager;
    /**
     * Taken from the application context in doWork; used by isWifiConnected and buildWifiData.
     */
    private WifiManager wifiManager;

    // MOBILE
    private ArrayList<Neighbours> lteNeighbours;
    /**
     * Neighbour lists are replaced with fresh lists each time readCellInfo gets past its
     * permission check, then serialised to JSON by buildMobileData when non-empty.
     */
    private ArrayList<Neighbours> wcdmaNeighbours;
    private ArrayList<Neighbours> gsmNeighbours;
    /**
     * band and frequency come from the last registered cell that readCellInfo visits, whatever its
     * technology, and only on API 24 and above.
     */
    private String band;
    private String frequency;
    /**
     * Signal values kept as strings of dBm or dB. readCellInfo sets each one only when a usable
     * reading exists, so a missing reading leaves the field null.
     */
    private String gsmRxLev, wcdmaRscp, wcdmaEcno, lteRsrp, lteRsrq, lteSnr, wcdmaPsc;
    /**
     * Location area code of the registered GSM or WCDMA cell; LTE uses lteTac instead.
     */
    private String lac;
    private String lteTac;
    /**
     * Cell identity of the registered cell, used when getCellLocation gives no GsmCellLocation.
     */
    private String cellId;
    private String ltePci;
    /**
     * SIM operator name, with a fallback lookup from the MCC+MNC when the telephony value is null
     * or empty.
     */
    private String simName;


    /**
     * Allowed LTE band labels for validateData. Each string matches a label that lteBandFromEarfcn
     * can return, so a new label there also needs an entry here, or a 4G record with that band
     * gets a "BAND not valid" error log.
     */
    private ArrayList<String> lteBands = new ArrayList<String>() {{
        add("2100");
        add("1900 PCS");
        add("1800+");
        add("AWS-1");
        add("850");
        add("UMTS_only");
        add("2600");
        add("900");
        add("1800");
        add("AWS-1+");
        add("1500_Lower");
        add("700_a");
        add("700_c");
        add("700_PS");
        add("700_b");
        add("800_Lower");
        add("800_Upper");
        add("800_DD");
        add("1500_Upper");
        add("3500");
        add("2000_S-band");
        add("1600_L-band");
        add("1900+");
        add("850+");
        add("800_SMR");
        add("700_APT");
        add("700_d");
        add("2300_WCS");
        add("450");
        add("1500_L-band");
        add("TD_1900");
        add("TD_2000");
        add("TD_PCS Lower");
        add("TD_PCS Upper");
        add("TD_PCS Center gap");
        add("TD_2600");
        add("TD_1900+");
        add("TD_2300");
        add("TD_2500");
        add("TD_3500");
        add("TD_3700");
        add("TD_700");
    }};

    /**
     * Allowed WCDMA band labels for validateData, matching the labels returned by
     * wcdmaBandFromUarfcn one for one.
     */
    private ArrayList<String> wcdmaBands = new ArrayList<String>() {{
        add("2100");
        add("1900_PCS");
        add("1800_DCS");
        add("AWS-1");
        add("850");
        add("850_Japan");
        add("2600");
        add("900");
        add("1800_Japan");
        add("AWS-1+");
        add("1500_Lower");
        add("700_a");
        add("700_c");
        add("700_PS");
        add("800_Japan");
        add("800_DD");
        add("1500_Upper");
        add("3500");
        add("1900+");
        add("850+");
        add("1500_L-band");
        add("TD_1900");
        add("TD_2000");
        add("TD_PCS_Lower");
        add("TD_PCS_Upper");
        add("TD_PCS_Center_gap");
        add("TD_2600");
        add("TD_1900+");
        add("TD_2300");
    }};

    /**
     * Allowed GSM band labels for validateData, matching the labels returned by gsmBandFromArfcn.
     */
    private ArrayList<String> gsmBands = new ArrayList<String>() {{
        add("GSM_500");
        add("GSM_700");
        add("GSM_850");
        add("GSM_900");
        add("GSM_1800");
    }};

    /**
     * WorkManager builds the worker through this constructor; the context is kept for later use.
     */
    public CoverageWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    /**
     * Builds the mobile record from device build data, the location field, TelephonyManager and
     * the cell fields that readCellInfo filled. Returns null only when neither location permission
     * is granted. Any exception inside the try stops filling, and the record is returned with only
     * the fields set up to that point.
     */
    private CoverageData buildMobileData() {

        // Fine and coarse location are checked together: the record is built if either one is
        // granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        CoverageData coverageData = null;
        try {
            coverageData = new CoverageData();
            coverageData.setType("Network");
            // Client, license and account IDs come from stored preferences and tie the record to
            // this installation.
            coverageData.setIdClient(QoeUtils.getStringPref(context, "idClient"));
            coverageData.setIdLicense(QoeUtils.getStringPref(context, "ID_LICENSE"));
            coverageData.setIdAccount(QoeUtils.getStringPref(context, "ID_ACCOUNT"));
            coverageData.setDeviceManufacturer(Build.MANUFACTURER);
            coverageData.setDeviceName(Build.MODEL);
            coverageData.setDeviceModel(Build.MODEL);
            coverageData.setDeviceOsVersion(Build.VERSION.RELEASE);
            coverageData.setDeviceApi(String.valueOf(Build.VERSION.SDK_INT));
            coverageData.setDeviceBuild(Build.ID + "." + Build.VERSION.INCREMENTAL);
            // Device code name is built as product/device (build ID), with a trailing space kept
            // in the format.
            coverageData.setDeviceCodeName(
                    String.format("%s/%s (%s) ", Build.PRODUCT, Build.DEVICE, Build.ID)
            );
            coverageData.setTimestamp(QoeUtils.getCurrentDateTime());
            // location is assigned in doWork and in the requestLocation callback. While it is null
            // this line throws, and the catch returns an empty record.
            coverageData.setLatitude(location.getLatitude() + "");
            coverageData.setLongitude(location.getLongitude() + "");
            coverageData.setAccuracy(location.getAccuracy() + "");

            // Location speed is in metres per second; multiplying by 3.6 gives km/h, e.g. 10 m/s
            // is stored as "36.0". A speed of 0 leaves the field unset.
            if (location.getSpeed() > 0) {
                coverageData.setSpeed((location.getSpeed() * 3.6) + "");
            }

            coverageData.setAltitude(location.getAltitude() + "");
            coverageData.setNetType(networkTypeName(telephonyManager));
            coverageData.setTechnology(getTechnology());

            coverageData.setNetworkOperator(telephonyManager.getNetworkOperatorName());
            coverageData.setNetworkOperatorCountry(
                    QoeUtils.getCountryName(context, telephonyManager.getNetworkCountryIso())
            );

            // An empty or null SIM operator name falls back to a name looked up from the SIM's
            // MCC+MNC code.
            simName = telephonyManager.getSimOperatorName();
            if (simName == null)
                simName = QoeUtils.getOperatorName(context, telephonyManager.getSimOperator());
            else if (simName.equals(""))
                simName = QoeUtils.getOperatorName(context, telephonyManager.getSimOperator());

            coverageData.setSimName(simName);
            coverageData.setSimMccMnc(telephonyManager.getSimOperator());
            coverageData.setSimCountry(
                    QoeUtils.getCountryName(context, telephonyManager.getSimCountryIso())
            );
            // The first three characters of the operator code are the MCC and the rest the MNC,
            // e.g. "22201" gives "222" and "01". A code shorter than three characters throws here
            // and the outer catch returns the record filled so far.
            coverageData.setSimMcc(telephonyManager.getSimOperator().substring(0, 3));
            coverageData.setSimMnc(telephonyManager.getSimOperator().substring(3));

            if (telephonyManager.isNetworkRoaming()) {
                coverageData.setRoaming("Y");
            } else {
                coverageData.setRoaming("N");
            }
            // These values are replaced below on API 22 and above by those of the default data
            // subscription.
            coverageData.setNetworkOperatorMcc(telephonyManager.getNetworkOperator().substring(0, 3));
            coverageData.setNetworkOperatorMnc(telephonyManager.getNetworkOperator().substring(3));

            // Both values may be null when no registered cell was reported or the device is below
            // API 24.
            coverageData.setFrequency(frequency);
            coverageData.setBand(band);

            // On API 22 and above, operator name, MCC and MNC come from the default data
            // subscription. If getActiveSubscriptionInfo gives null, the getCarrierName call
            // throws and the outer catch returns the partial record.
            if (android.os.Build.VERSION.SDK_INT >= 22) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                SubscriptionInfo subscriptionInfoForRadio0 =
                        subscriptionManager.getActiveSubscriptionInfo(getDefaultDataSubId());
                coverageData.setNetworkOperator(
                        subscriptionInfoForRadio0.getCarrierName().toString()
                );
                coverageData.setNetworkOperatorMcc(
                        subscriptionInfoForRadio0.getMcc() + ""
                );
                coverageData.setNetworkOperatorMnc(subscriptionInfoForRadio0.getMnc() + "");
            } else {
                coverageData.setNetworkOperator(telephonyManager.getNetworkOperatorName());

                // Below API 22 the operator code is split as above, and a failure here is caught
                // locally so the rest of the record is still built.
                String networkOperator = telephonyManager.getNetworkOperator();
                if (networkOperator != null) {
                    try {
                        coverageData.setNetworkOperatorMcc(networkOperator.substring(0, 3));
                        coverageData.setNetworkOperatorMnc(networkOperator.substring(3));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Se presente viene inviato il java_DNSLAN_Mobile
            coverageData.setLanMobile(getDnsServerName());

            // Legacy cell location path. When the device reports a GsmCellLocation, the IDs come
            // from it; otherwise the branch further down uses the identities that readCellInfo
            // read.
            CellLocation cellLocation = telephonyManager.getCellLocation();
            GsmCellLocation location = cellLocation instanceof GsmCellLocation
                    ? (GsmCellLocation) cellLocation : null;
            if (location != null) {
                coverageData.setLongCid(location.getCid() + "");
                switch (coverageData.getTechnology()) {
                    case "2G":
                        coverageData.setLac_tac(location.getLac() + "");
                        // The 2G CID keeps only the low 16 bits of the reported value, e.g. 70000
                        // gives 70000 % 65536 = 4464.
                        coverageData.setCid((location.getCid() % 65536) + "");

                        coverageData.setGsmRxLev(gsmRxLev);
                        if (!gsmNeighbours.isEmpty()) {
                            String neighbours = new JsonMapper().toJson(gsmNeighbours);
                            coverageData.setNeighboringCellInfo(neighbours);
                        }
                        break;
                    case "3G":
                        coverageData.setLac_tac(location.getLac() + "");

                        // Il CID lungo contiene RNC * 65536 + CID
                        coverageData.setCid((location.getCid() % 65536) + "");
                        // With a long CID of 1234567, the RNC is 1234567 / 65536 = 18 and the CID
                        // is the remainder 54919.
                        coverageData.setWcdmaRnc((location.getCid() / 65536) + "");
                        coverageData.setWcdmaPsc(wcdmaPsc);
                        coverageData.setWcdmaRscp(wcdmaRscp);
                        coverageData.setWcdmaEcno(wcdmaEcno);
                        if (!wcdmaNeighbours.isEmpty()) {
                            String neighbours = new JsonMapper().toJson(wcdmaNeighbours);
                            coverageData.setNeighboringCellInfo(neighbours);
                        }
                        break;
                    case "4G":
                        coverageData.setLac_tac(location.getLac() + "");

                        // For LTE, the low 8 bits give the cell and the rest gives the eNB, e.g.
                        // 1234567 gives cell 135 and eNB (1234567 - 135) / 256 = 4822.
                        coverageData.setCid((location.getCid() % 256) + "");
                        coverageData.setLteEnb(
                                (location.getCid() - (location.getCid() % 256)) / 256 + ""
                        );

                        // Integer.MAX_VALUE is Android's marker for an unavailable cell value, so
                        // the PCI is left unset in that case.
                        if (!"2147483647".equals(ltePci)) {
                            coverageData.setLtePci(ltePci);
                        }
                        coverageData.setLteRsrp(lteRsrp);
                        coverageData.setLteRsrq(lteRsrq);
                        coverageData.setLteSnr(lteSnr);
                        if (!lteNeighbours.isEmpty()) {
                            String neighbours = new JsonMapper().toJson(lteNeighbours);
                            coverageData.setNeighboringCellInfo(neighbours);
                        }
                        break;
                }
            } else {
                // No GsmCellLocation, so the IDs read by readCellInfo from the registered cell are
                // used as stored there, with no splitting into RNC or eNB.
                coverageData.setLongCid(cellId);
                switch (coverageData.getTechnology()) {
                    case "2G":
                        coverageData.setLac_tac(lac);
                        coverageData.setCid(cellId);
                        coverageData.setGsmRxLev(gsmRxLev);
                        if (!gsmNeighbours.isEmpty()) {
                            String neighbours = new JsonMapper().toJson(gsmNeighbours);
                            coverageData.setNeighboringCellInfo(neighbours);
                        }
                        break;
                    case "3G":
                        coverageData.setLac_tac(lac);
                        coverageData.setCid(cellId);
                        coverageData.setWcdmaPsc(wcdmaPsc);
                        coverageData.setWcdmaRscp(wcdmaRscp);
                        coverageData.setWcdmaEcno(wcdmaEcno);
                        if (!wcdmaNeighbours.isEmpty()) {
                            String neighbours = new JsonMapper().toJson(wcdmaNeighbours);
                            coverageData.setNeighboringCellInfo(neighbours);
                        }
                        break;
                    case "4G":
                        // The LTE tracking area code takes the place of the LAC in the shared
                        // lac_tac field.
                        coverageData.setLac_tac(lteTac);
                        coverageData.setCid(cellId);
                        coverageData.setLtePci(ltePci);
                        coverageData.setLteRsrp(lteRsrp);
                        coverageData.setLteRsrq(lteRsrq);
                        coverageData.setLteSnr(lteSnr);
                        if (!lteNeighbours.isEmpty()) {
                            String neighbours = new JsonMapper().toJson(lteNeighbours);
                            coverageData.setNeighboringCellInfo(neighbours);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Exceptions only print a stack trace; the method still returns the record filled up
            // to the failing step.
            e.printStackTrace();
        }

        return coverageData;
    }

    /**
     * Builds the WiFi record from location, the current connection info, the static ISP fields and
     * the latest scan results. Returns null if any step throws, e.g. when location or the
     * connection info is null.
     */
    private CoverageData buildWifiData() {
        try {
            CoverageData coverageData = new CoverageData();
            // Depends on location already being set by doWork. While location is null the catch
            // returns null and no WiFi record is stored.
            coverageData.setLatitude(location.getLatitude() + "");
            coverageData.setLongitude(location.getLongitude() + "");
            coverageData.setAccuracy(location.getAccuracy() + "");

            if (location.getSpeed() > 0) {
                coverageData.setSpeed((location.getSpeed() * 3.6) + "");
            }

            coverageData.setAltitude(location.getAltitude() + "");
            coverageData.setType("WiFi");
            // Same identity and device fields as the mobile record, so both rows can be matched to
            // one device.
            coverageData.setIdClient(QoeUtils.getStringPref(context, "idClient"));
            coverageData.setIdLicense(QoeUtils.getStringPref(context, "ID_LICENSE"));
            coverageData.setIdAccount(QoeUtils.getStringPref(context, "ID_ACCOUNT"));
            ClientHelper.init(context);
            coverageData.setDeviceManufacturer(Build.MANUFACTURER);
            coverageData.setDeviceName(Build.MODEL);
            coverageData.setDeviceModel(Build.MODEL);
            coverageData.setDeviceOsVersion(Build.VERSION.RELEASE);
            coverageData.setDeviceApi(String.valueOf(Build.VERSION.SDK_INT));
            coverageData.setDeviceBuild(Build.ID + "." + Build.VERSION.INCREMENTAL);
            coverageData.setDeviceCodeName(
                    String.format("%s/%s (%s) ", Build.PRODUCT, Build.DEVICE, Build.ID)
            );
            coverageData.setTimestamp(QoeUtils.getCurrentDateTime());

            // Current connection info gives the BSSID, frequency, link speed and RSSI of the
            // network the device is joined to.
            WifiInfo adinsWifiInfo = wifiManager.getConnectionInfo();
            coverageData.setBssid(adinsWifiInfo.getBSSID());
            // getSSID wraps a UTF-8 name in double quotes, so "\"Home\"" is stored as Home.
            coverageData.setSsid(adinsWifiInfo.getSSID().replaceAll("\"", ""));
            coverageData.setWifiFrequency(String.valueOf(adinsWifiInfo.getFrequency()));
            // Frequency in MHz becomes a channel label, e.g. 2437 gives "6"; frequencies that are
            // not in the table give "n/a".
            coverageData.setChannel(wifiChannelFromFrequency(adinsWifiInfo.getFrequency()));
            coverageData.setLinkSpeed(String.valueOf(adinsWifiInfo.getLinkSpeed()));
            coverageData.setRssi(String.valueOf(adinsWifiInfo.getRssi()));
            // Static ISP fields are copied as they are, so they may hold values from an earlier
            // run or stay null if no lookup has ever succeeded.
            coverageData.setIsp(isp);
            coverageData.setIpPublic(ipPublic);
            coverageData.setIspCountry(ispCountry);

            coverageData.setLanMobile(getDnsServerName());

            // --- Neighbours WiFi ---------------------------------------------------
            List<NeighbourWifi> deliveryList = new ArrayList<>();
            List<ScanResult> detectedList = null;
            // Uses whatever results the last WiFi scan left; no new scan is started here, so the
            // list can be stale or empty.
            detectedList = wifiManager.getScanResults();
            for (ScanResult neighbour : detectedList) {
                // Placeholder width for devices below API 23. It matches no ScanResult width
                // constant, so wifiChannelWidth gives null for those neighbours.
                int channelWidth = 99;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    channelWidth = neighbour.channelWidth;
                }
                // The entry for the connected access point is not listed as a neighbour; its
                // security and width go into the main record instead.
                if (neighbour.BSSID.equals(coverageData.getBssid())) {
                    // Capability flags are flattened to space-separated words, e.g.
                    // "[WPA2-PSK-CCMP][ESS]" first becomes "[WPA2-PSK-CCMP ESS]" and then
                    // "WPA2-PSK-CCMP ESS".
                    String capabilities = neighbour.capabilities.replaceAll("\\]\\[", " ")
                            .replaceAll("\\[", "").replaceAll("\\]", "");
                    coverageData.setSecurityProtocol(capabilities);

                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        try {
                            // A NoSuchFieldError is caught here so a missing channelWidth field
                            // leaves the bandwidth unset instead of dropping the whole record.
                            coverageData.setBandwidth(
                                    wifiChannelWidth(neighbour.channelWidth)
                            );
                        } catch (NoSuchFieldError e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Each other access point becomes a neighbour with BSSID, SSID, level in dBm,
                    // frequency, derived channel and width label.
                    NeighbourWifi n = new NeighbourWifi(
                            neighbour.BSSID,
                            neighbour.SSID,
                            neighbour.level,
                            neighbour.frequency,
                            wifiChannelFromFrequency(neighbour.frequency),
                            wifiChannelWidth(channelWidth)
                    );
                    deliveryList.add(n);
                }
            }
            // The list is serialised even when empty, so the neighbour field always holds a JSON
            // array when the method reaches this point.
            String neighbours = new JsonMapper().toJson(deliveryList);
            coverageData.setNeighboursWifi(neighbours);
            // ----------------------------------------------------------------------

            return coverageData;
        } catch (Exception e) {
            // Any failure returns null, which doWork keeps in wifiData; the callback then inserts
            // no WiFi row.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the record passes, otherwise a short reason that the caller stores as the
     * error log. A null or "No Sim" SIM name fails first. Then the main signal value for the
     * technology must be non-null and in range, and a non-null band must be in that technology's
     * list. An out-of-range value is also cleared on the record, so the caller's check afterwards
     * keeps the record out of the table.
     */
    private String validateData(CoverageData coverageData) {
        try {
            // Valido solo i dati REQUIRED (SimName non NULL, RSSI INRANGE)
            if (coverageData.getSimName() == null) {
                return "SimOperatorName NULL ";
            } else if (coverageData.getSimName().equals("No Sim")) {
                return "No Sim detected";
            }

            // A null technology, which happens when buildMobileData stopped before setting it,
            // makes this switch throw and the method returns "EXCEPTION".
            switch (coverageData.getTechnology()) {
                case "2G":
                    if (coverageData.getGsmRxLev() == null) {
                        return "2G - RxLEV value NULL ";
                    } else {
                        // GSM RxLev must lie between -110 and -47 dBm, e.g. -120 gives "2G - RxLEV
                        // value OUT OF RANGE (-120)" and clears the value.
                        if (Integer.valueOf(coverageData.getGsmRxLev()) < -110 ||
                                Integer.valueOf(coverageData.getGsmRxLev()) > -47) {
                            String errorLog = "2G - RxLEV value OUT OF RANGE (" + coverageData.getGsmRxLev() + ")";
                            // Clearing the value is what stops the insert: the location callback
                            // drops records whose main signal value is null.
                            coverageData.setGsmRxLev(null);
                            return errorLog;
                        } else if (coverageData.getBand() != null && !gsmBands.contains(coverageData.getBand())) {
                            return "2G - BAND not valid (" + coverageData.getBand() + ")";
                        }
                    }
                    break;
                case "3G":
                    if (coverageData.getWcdmaRscp() == null) {
                        return "3G - RSCP value NULL ";
                    } else {
                        // WCDMA RSCP must lie between -120 and -25 dBm; outside that range it is
                        // reported and cleared.
                        if (Integer.valueOf(coverageData.getWcdmaRscp()) < -120 ||
                                Integer.valueOf(coverageData.getWcdmaRscp()) > -25) {
                            String errorLog = "3G - RSCP value OUT OF RANGE (" + coverageData.getWcdmaRscp() + ")";
                            coverageData.setWcdmaRscp(null);
                            return errorLog;
                        } else if (coverageData.getBand() != null && !wcdmaBands.contains(coverageData.getBand())) {
                            return "3G - BAND not valid (" + coverageData.getBand() + ")";
                        }
                    }
                    break;
                case "4G":
                    if (coverageData.getLteRsrp() == null) {
                        return "4G - RSRP value NULL ";
                    } else {
                        // LTE RSRP must lie between -140 and -44 dBm; readCellInfo stores it as a
                        // negative number, e.g. "-105" passes.
                        if (Integer.valueOf(coverageData.getLteRsrp()) < -140 ||
                                Integer.valueOf(coverageData.getLteRsrp()) > -44) {
                            String errorLog = "4G - RSRP value OUT OF RANGE (" + coverageData.getLteRsrp() + ")";
                            coverageData.setLteRsrp(null);
                            return errorLog;
                        } else if (coverageData.getBand() != null && !lteBands.contains(coverageData.getBand())) {
                            return "4G - BAND not valid (" + coverageData.getBand() + ")";
                        }
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A non-numeric signal string makes Integer.valueOf throw, and that case is reported
            // as "EXCEPTION" with the value left in place.
            return "EXCEPTION";
        }

        return null;
    }

    /**
     * True only when WiFi is enabled and the connection info names a network. doWork uses this to
     * decide whether to do the public IP lookup and build a WiFi record.
     */
    private boolean isWifiConnected() {
        if (wifiManager.isWifiEnabled()) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            // getNetworkId returns -1 when there is no current network.
            int networkId = connectionInfo.getNetworkId();
            if (networkId == -1) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Returns without doing anything when neither location permission is granted, so no mobile
     * record and no pending WiFi record are stored in that case.
     */
    private void requestLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // readCellInfo runs before the listener is attached, so the cell fields are filled when
        // the callback fires.
        readCellInfo();
        // getLastLocation returns a cached fix and can complete with a null result, for example
        // when the device has no recent fix.
        locationTask = LocationServices.getFusedLocationProviderClient(context).getLastLocation();
        locationTask.addOnCompleteListener(new OnCompleteListener<Location>() {
            // Play services delivers this listener on the main thread after doWork may already
            // have returned, so database work here runs outside the worker's own thread.
            @Override
            public void onComplete(Task<Location> task) {

                // Sets the location used by buildMobileData.
                if (task.isSuccessful())
                    location = task.getResult();
                coverageData = buildMobileData();
                // The validation reason, or null, is stored with the record so rows that are kept
                // carry their own diagnostics.
                coverageData.setErrorLog(validateData(coverageData));

                try {
                    SQLiteDatabase db = new QoeDatabaseHelper(context).getWritableDatabase();
                    // Mirrors validateData: a missing or cleared main signal value keeps the
                    // mobile record out of the table. wifiData is stored independently of this
                    // flag.
                    boolean ok = true;

                    // Any technology other than the three cases leaves ok true.
                    switch (coverageData.getTechnology()) {
                        case "2G":
                            if (coverageData.getGsmRxLev() == null)
                                ok = false;
                            break;
                        case "3G":
                            if (coverageData.getWcdmaRscp() == null)
                                ok = false;
                            break;
                        case "4G":
                            if (coverageData.getLteRsrp() == null)
                                ok = false;
                            break;
                    }

                    // Reads the newest stored row and parses it. A malformed stored row makes the
                    // parse throw, and the catch then skips both inserts for this run.
                    String sql = "SELECT id, data FROM coverageData ORDER BY id DESC LIMIT 1";
                    Cursor cursor = db.rawQuery(sql, null);
                    JSONArray cursor2json = QoeUtils.cursorToJson(cursor);
                    Type type = new TypeToken<ArrayList<DataFromDB>>() {
                    }.getType();
                    ArrayList<DataFromDB> rowData = new JsonMapper()
                            .fromJson(cursor2json.toString(), type);

                    // The insert steps are the same whether or not the table already held a row.
                    if (rowData.size() > 0) {
                        // accedo all'oggetto data
                        DataFromDB dataOggetto = rowData.get(0);
                        CoverageData cd = new JsonMapper()
                                .fromJson(dataOggetto.getData(), CoverageData.class);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.ENGLISH);

                        System.out.println();
                        QoeUtils.getIntPref(context, "coverageUpdateInterval");

                        // Mobile and WiFi records go to the same coverageData table, distinguished
                        // by the type field "Network" or "WiFi".
                        if (ok)
                            QoeDatabaseUtils.insertData(
                                    context,
                                    new JsonMapper().toJson(coverageData),
                                    "coverageData"
                            );
                        // wifiData is built in doWork. It is stored only if
                        // doWork assigned it before this callback ran.
                        if (wifiData != null)
                            QoeDatabaseUtils.insertData(
                                    context,
                                    new JsonMapper().toJson(wifiData),
                                    "coverageData"
                            );

                        Log.e("CoverageWorker", "doInBackground: SUCCESS insert in DATABASE");
                    } else {
                        // se ci sono meno di 1 record nel database salvo
                        if (ok)
                            QoeDatabaseUtils.insertData(
                                    context,
                                    new JsonMapper().toJson(coverageData),
                                    "coverageData"
                            );
                        if (wifiData != null)
                            QoeDatabaseUtils.insertData(
                                    context,
                                    new JsonMapper().toJson(wifiData),
                                    "coverageData"
                            );

                        Log.e("CoverageWorker", "doInBackground: SUCCESS insert in DATABASE");
                    }

                    // Closes the handle opened above; the inserts go through QoeDatabaseUtils with
                    // the context rather than through this handle.
                    db.close();
                } catch (Exception e) {
                    Log.e("CoverageWorker", "onPostExecute: ERROR insert in DATABASE");
                    e.printStackTrace();
                }
            }
        });
    }

    // get DNS name from variable java_lanMobileMap
    public String getDnsServerName() {
        // controllo se è Android >= 23 (Marshmallow) perchè usa getActiveNetwork()
        if (Build.VERSION.SDK_INT < 23) {
            return null;
        }

        // Returns the name mapped to the active network's first DNS server, or that server's IP
        // when the map is null or has no entry for it. Returns null when there are no DNS servers
        // or any step throws, such as a null active network.
        try {
            List<String> ips = new ArrayList<>();
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network activeNetwork = cm.getActiveNetwork();
            LinkProperties dnsInfo = cm.getLinkProperties(activeNetwork);
            List<InetAddress> addresses = dnsInfo.getDnsServers();
            // Addresses are kept in the order LinkProperties reports them.
            for (InetAddress address : addresses) {
                ips.add(address.getHostAddress());
            }
            // ora prendo la prima disponibile
            for (String ip : ips) {
                // cerco il nome corrispondente nell'array java_LANMobile. se c'è lo assegno se no assegno ip (che potrebbe essere un ip personalizzato
                if (lanMobileMap != null) {
                    if (lanMobileMap.get(ip) != null)
                        return lanMobileMap.get(ip);
                    else
                        return ip;
                } else {
                    return ip;
                }
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Finds the subscription ID used for mobile data. On API 24 and above the public static call
     * is used when it gives a valid ID. Otherwise it calls a getDefaultDataSubId method by
     * reflection on the runtime class of SubscriptionManager, and if that fails it returns
     * INVALID_SUBSCRIPTION_ID.
     */
    public int getDefaultDataSubId() {
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(
                Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int defaultDataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
            if (defaultDataSubId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                return defaultDataSubId;
            }
        }

        try {
            // Class.forName with the object's own class name resolves to that same class, so the
            // method lookup runs against the concrete runtime type.
            Class<?> subManClass = Class.forName(subscriptionManager.getClass().getName());
            Method method = subManClass.getMethod("getDefaultDataSubId");

            try {
                // The reflective result is unboxed to int; a null or non-Integer return would
                // throw an exception here that these catches do not handle.
                return (int) method.invoke(subscriptionManager);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Fallback when neither route gives an ID; buildMobileData passes it on to
        // getActiveSubscriptionInfo unchanged.
        return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    }

    /**
     * Runs on WorkManager's background thread, which allows the blocking Tasks.await below. Each
     * server and network step has its own catch, so a failed lookup never stops the coverage
     * sample. Returns success once the location request has been started, not when the records are
     * stored.
     */
    @Override
    public Result doWork() {
        Log.e("CoverageWorker", "doWork: SCATTA A FARE IL LAVORO");
        // recupero la lan_mobile map dal server
        try {

            // The lanMobile request carries the action name and the license ID stored in
            // preferences.
            Map<String, String> param = new HashMap<>();
            param.put("action", "getLanMobile");
            param.put("idLicense", QoeUtils.getStringPref(context, "ID_LICENSE"));

            // The endpoint is the server base URL from preferences with "mobile/interface.php"
            // appended, so the base URL is expected to end with a slash.
            Map<String, String> serverResponse = HttpUtil.post(
                    QoeUtils.getStringPref(context, "url_server_client") +
                            "mobile/interface.php", param
            );

            serverResponse.get("bodyResponse");
            if (serverResponse.get("bodyResponse") != null) {
                try {
                    String bodyresponse = serverResponse.get("bodyResponse");
                    // controllo se la risposta contiene la parola FAIL
                    if (!bodyresponse.contains("\"response\":\"FAIL\"")) {
                        // The map is replaced only on a parsed, non-FAIL response; on any failure
                        // the previous static map stays in use.
                        ServerResponseLanMobile responseLanMobile = new JsonMapper().fromJson(
                                bodyresponse, ServerResponseLanMobile.class
                        );
                        // assegno nella variabile globale
                        lanMobileMap = responseLanMobile.getLanMobileArray();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both managers must be set here, before isWifiConnected and requestLocation, which call
        // them directly.
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // WifiManager is taken from the application context rather than the worker context.
        wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Recupero l'ip pubblico
        if (isWifiConnected()) {
            // The public IP lookup runs only when WiFi is connected and QoeUtils also reports a
            // network connection.
            try {
                if (QoeUtils.isNetworkConnected(context)) {
                    // prendo l'esterno info
                    String esterno = HttpUtil.fetchUrlBody(
                            new URL("https://ipinfo.io/json")
                    );
                    // The ipinfo.io JSON response gives the organisation, public IP and country
                    // used as ISP fields of the WiFi record.
                    IpInfo ipinfoObj = new JsonMapper().fromJson(esterno, IpInfo.class);

                    isp = ipinfoObj.getOrg();
                    ipPublic = ipinfoObj.getIp();
                    ispCountry = ipinfoObj.getCountry();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Waits for the last known location so that buildWifiData can tag the record.
            try {
                // Blocks this worker thread until the fused location task completes; an exception
                // leaves the location field unchanged, null on a first run.
                location = Tasks.await(
                        LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null if no location is available, and then no WiFi record is stored.
            wifiData = buildWifiData();
        }
        // The mobile record is stored from the callback. The WiFi record above is queued through
        // wifiData for that same callback to insert.
        requestLocation();

        // Success is reported at once; the mobile and WiFi inserts happen later in the location
        // callback and do not affect this result.
        return Result.success();
    }

    /**
     * Walks getAllCellInfo once. The registered cell of each technology sets the serving fields,
     * and the others become neighbour entries. Only NumberFormatException is caught here, so any
     * other exception leaves the method and reaches the caller.
     */
    public void readCellInfo() {
        try {
            // Without coarse location the method returns before the neighbour lists are created,
            // so they keep their earlier value, null on a first call.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.e("CoverageWorker",
                        "getAllNeighboursCellInfo: NO PERMISSION: " + "ACCESS_COARSE_LOCATION"
                );
                return;
            }

            // getAllCellInfo may return null; the lists are still reset, so buildMobileData then
            // sees empty neighbour lists.
            List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
            // INIT Arrays
            lteNeighbours = new ArrayList<>();
            wcdmaNeighbours = new ArrayList<>();
            gsmNeighbours = new ArrayList<>();

            if (cellInfos != null) {
                for (CellInfo cellInfo : cellInfos) {

                    if (cellInfo instanceof CellInfoGsm) {
                        CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                        CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm
                                .getCellSignalStrength();
                        CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                        // When several registered cells are reported, each one overwrites cellId,
                        // lac, band and frequency, so the last registered cell in the list wins.
                        if (cellInfoGsm.isRegistered()) {
                            cellId = cellIdentityGsm.getCid() + "";
                            lac = cellIdentityGsm.getLac() + "";
                            gsmRxLev = cellSignalStrengthGsm.getDbm() + "";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // A zero or negative ARFCN leaves frequency unchanged, but band is
                                // still set, to null for such a value.
                                if (cellIdentityGsm.getArfcn() > 0)
                                    frequency = String.valueOf(cellIdentityGsm.getArfcn());
                                band = CoverageWorker.gsmBandFromArfcn(cellIdentityGsm.getArfcn());
                            }
                        } else {
                            Neighbours neighbour = new Neighbours();
                            neighbour.setCid(cellIdentityGsm.getCid() + "");
                            neighbour.setLac(cellIdentityGsm.getLac() + "");
                            neighbour.setGsmRxLev(cellSignalStrengthGsm.getDbm() + "");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                neighbour.setBand(CoverageWorker.gsmBandFromArfcn(cellIdentityGsm
                                        .getArfcn()));
                            gsmNeighbours.add(neighbour);
                        }
                    } else if (cellInfo instanceof CellInfoWcdma) {
                        CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                        CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma
                                .getCellSignalStrength();
                        CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                        if (cellInfoWcdma.isRegistered()) {
                            cellId = cellIdentityWcdma.getCid() + "";
                            lac = cellIdentityWcdma.getLac() + "";
                            wcdmaPsc = String.valueOf(cellIdentityWcdma.getPsc());
                            // On Samsung and Motorola devices RSCP is never read, so a 3G record
                            // there fails validation as "RSCP value NULL" and is not stored.
                            if (!Build.MANUFACTURER.equals("samsung") &&
                                    !Build.MANUFACTURER.equals("motorola")) {
                                wcdmaRscp = String.valueOf(cellSignalStrengthWcdma.getDbm());
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                if (cellIdentityWcdma.getUarfcn() > 0)
                                    frequency = String.valueOf(cellIdentityWcdma.getUarfcn());
                                band = CoverageWorker.wcdmaBandFromUarfcn(
                                        cellIdentityWcdma.getUarfcn()
                                );
                            }
                        } else {
                            Neighbours neighbour = new Neighbours();
                            neighbour.setWcdmaPsc(cellIdentityWcdma.getPsc() + "");
                            neighbour.setWcdmaRscp(cellSignalStrengthWcdma.getDbm() + "");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                neighbour.setBand(
                                        CoverageWorker.wcdmaBandFromUarfcn(
                                                cellIdentityWcdma.getUarfcn()
                                        )
                                );
                            }
                            // WCDMA neighbours are de-duplicated by PSC: a second cell with a PSC
                            // already in the list is dropped, and the first one kept.
                            boolean exist = false;
                            if (neighbour.getWcdmaPsc() != null)
                                for (Neighbours n : wcdmaNeighbours) {
                                    if (n.getWcdmaPsc() != null &&
                                            n.getWcdmaPsc().equals(neighbour.getWcdmaPsc()))
                                        exist = true;
                                }
                            if (!exist)
                                wcdmaNeighbours.add(neighbour);
                        }
                    } else if (cellInfo instanceof CellInfoLte) {
                        CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                        CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte
                                .getCellSignalStrength();
                        CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();

                        // Signal values are taken from the text form of the signal strength: the
                        // prefix is removed, the rest is split on spaces, and tokens 1, 2 and 3
                        // are taken as RSRP, RSRQ and SNR, each using the text after "=".
                        String[] split = cellSignalStrengthLte.toString()
                                .replaceAll("CellSignalStrengthLte: ", "").split(" ");

                        String tmpRsrp = split[1].split("=")[1];
                        String tmpRsrq = split[2].split("=")[1];
                        String tmpSnr = split[3].split("=")[1];

                        // Values that look ten times too large are scaled down, e.g. an RSRP token
                        // of -1050 gives 1050, then 105, and is later stored as "-105".
                        int rsrpCorrect = Math.abs(Integer.valueOf(tmpRsrp));
                        if (rsrpCorrect > 160)
                            rsrpCorrect = rsrpCorrect / 10;

                        // RSRQ is handled the same way with a limit of 25, e.g. -110 gives 110,
                        // then 11, stored as "-11".
                        int rsrqCorrect = Math.abs(Integer.valueOf(tmpRsrq));
                        if (rsrqCorrect > 25)
                            rsrqCorrect = rsrqCorrect / 10;

                        // SNR keeps its sign; only a magnitude above 100 is divided by ten, e.g.
                        // 250 gives 25 and -150 gives -15.
                        int snrCorrect = Integer.valueOf(tmpSnr);
                        if (Math.abs(snrCorrect) > 100)
                            snrCorrect = snrCorrect / 10;


                        if (cellInfoLte.isRegistered()) {
                            cellId = cellIdentityLte.getCi() + "";
                            lteTac = cellIdentityLte.getTac() + "";
                            ltePci = String.valueOf(cellIdentityLte.getPci());

                            // The raw token is compared, not the scaled value, so
                            // Integer.MAX_VALUE or 0 marks a missing reading and leaves the field
                            // null.
                            if (!tmpRsrp.equals(Integer.MAX_VALUE + "") &&
                                    !tmpRsrp.equals("0"))
                                lteRsrp = -rsrpCorrect + "";

                            if (!tmpRsrq.equals(Integer.MAX_VALUE + "") &&
                                    !tmpRsrq.equals("0"))
                                lteRsrq = -rsrqCorrect + "";

                            if (!tmpSnr.equals(Integer.MAX_VALUE + "") && !tmpSnr.equals("0"))
                                lteSnr = snrCorrect + "";

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                if (cellIdentityLte.getEarfcn() > 0)
                                    frequency = String.valueOf(cellIdentityLte.getEarfcn());
                                band = CoverageWorker.lteBandFromEarfcn(cellIdentityLte.getEarfcn());
                            }
                        } else {
                            Neighbours neighbour = new Neighbours();
                            neighbour.setLtePci(cellIdentityLte.getPci() + "");
                            // Neighbour RSRP and RSRQ are always stored negated after scaling,
                            // without the unavailable-value check used for the serving cell.
                            neighbour.setLteRsrp("" + (-rsrpCorrect));
                            neighbour.setLteRsrq("" + (-rsrqCorrect));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                neighbour.setBand(CoverageWorker.lteBandFromEarfcn(cellIdentityLte
                                        .getEarfcn()));
                            lteNeighbours.add(neighbour);
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric signal token ends the whole scan; entries after that cell are not
            // read, and fields already set keep their values.
            e.printStackTrace();
        }
    }

    /**
     * Maps an LTE EARFCN to a band label by fixed ranges, e.g. 3000 lies in 2750..3449 and gives
     * "2600". Values of zero or below, values in gaps between ranges such as 4950..5009, and
     * values above 46589 give null.
     */
    public static String lteBandFromEarfcn(int earfcn) {
        // The lower bound is exclusive, so an EARFCN of 0 gives null rather than "2100".
        if (earfcn > 0 && earfcn <= 599) return "2100";
        if (earfcn >= 600 && earfcn <= 1199) return "1900 PCS";
        if (earfcn >= 1200 && earfcn <= 1949) return "1800+";
        if (earfcn >= 1950 && earfcn <= 2399) return "AWS-1";
        if (earfcn >= 2400 && earfcn <= 2649) return "850";
        if (earfcn >= 2650 && earfcn <= 2749) return "UMTS_only";
        if (earfcn >= 2750 && earfcn <= 3449) return "2600";
        if (earfcn >= 3450 && earfcn <= 3799) return "900";
        if (earfcn >= 3800 && earfcn <= 4149) return "1800";
        if (earfcn >= 4150 && earfcn <= 4749) return "AWS-1+";
        if (earfcn >= 4750 && earfcn <= 4949) return "1500_Lower";
        if (earfcn >= 5010 && earfcn <= 5179) return "700_a";
        if (earfcn >= 5180 && earfcn <= 5279) return "700_c";
        if (earfcn >= 5280 && earfcn <= 5379) return "700_PS";
        if (earfcn >= 5730 && earfcn <= 5849) return "700_b";
        if (earfcn >= 5850 && earfcn <= 5999) return "800_Lower";
        if (earfcn >= 6000 && earfcn <= 6149) return "800_Upper";
        if (earfcn >= 6150 && earfcn <= 6449) return "800_DD";
        if (earfcn >= 6450 && earfcn <= 6599) return "1500_Upper";
        if (earfcn >= 6600 && earfcn <= 7399) return "3500";
        if (earfcn >= 7500 && earfcn <= 7699) return "2000_S-band";
        if (earfcn >= 7700 && earfcn <= 8039) return "1600_L-band";
        if (earfcn >= 8040 && earfcn <= 8689) return "1900+";
        if (earfcn >= 8690 && earfcn <= 9039) return "850+";
        if (earfcn >= 9040 && earfcn <= 9209) return "800_SMR";
        if (earfcn >= 9210 && earfcn <= 9659) return "700_APT";
        if (earfcn >= 9660 && earfcn <= 9769) return "700_d";
        if (earfcn >= 9770 && earfcn <= 9869) return "2300_WCS";
        if (earfcn >= 9870 && earfcn <= 9919) return "450";
        if (earfcn >= 9920 && earfcn <= 10359) return "1500_L-band";
        // Numbers from 36000 upward are the TD labels; values between 10360 and 35999 give null.
        if (earfcn >= 36000 && earfcn <= 36199) return "TD_1900";
        if (earfcn >= 36200 && earfcn <= 36349) return "TD_2000";
        if (earfcn >= 36350 && earfcn <= 36949) return "TD_PCS Lower";
        if (earfcn >= 36950 && earfcn <= 37549) return "TD_PCS Upper";
        if (earfcn >= 37550 && earfcn <= 37749) return "TD_PCS Center gap";
        if (earfcn >= 37750 && earfcn <= 38249) return "TD_2600";
        if (earfcn >= 38250 && earfcn <= 38649) return "TD_1900+";
        if (earfcn >= 38650 && earfcn <= 39649) return "TD_2300";
        if (earfcn >= 39650 && earfcn <= 41589) return "TD_2500";
        if (earfcn >= 41590 && earfcn <= 43589) return "TD_3500";
        if (earfcn >= 43590 && earfcn <= 45589) return "TD_3700";
        if (earfcn >= 45590 && earfcn <= 46589) return "TD_700";
        return null;
    }

    /**
     * Maps a WCDMA UARFCN to a band label. Checks run in the listed order and the first range that
     * matches wins, which matters where ranges overlap, e.g. 9600 lies in both 9500..9600 and
     * 9550..9650 and gives "TD_1900".
     */
    public static String wcdmaBandFromUarfcn(int uarfcn) {
        if (uarfcn >= 10562 && uarfcn <= 10838) return "2100";
        if (uarfcn >= 9662 && uarfcn <= 9938) return "1900_PCS";
        if (uarfcn >= 1162 && uarfcn <= 1513) return "1800_DCS";
        if (uarfcn >= 1537 && uarfcn <= 1738) return "AWS-1";
        if (uarfcn >= 4357 && uarfcn <= 4458) return "850";
        if (uarfcn >= 4387 && uarfcn <= 4413) return "850_Japan";
        if (uarfcn >= 2237 && uarfcn <= 2563) return "2600";
        if (uarfcn >= 2937 && uarfcn <= 3088) return "900";
        if (uarfcn >= 9237 && uarfcn <= 9387) return "1800_Japan";
        if (uarfcn >= 3112 && uarfcn <= 3388) return "AWS-1+";
        if (uarfcn >= 3712 && uarfcn <= 3787) return "1500_Lower";
        if (uarfcn >= 3842 && uarfcn <= 3903) return "700_a";
        if (uarfcn >= 4017 && uarfcn <= 4043) return "700_c";
        if (uarfcn >= 4117 && uarfcn <= 4143) return "700_PS";
        if (uarfcn >= 712 && uarfcn <= 763) return "800_Japan";
        if (uarfcn >= 4512 && uarfcn <= 4638) return "800_DD";
        if (uarfcn >= 862 && uarfcn <= 912) return "1500_Upper";
        if (uarfcn >= 4662 && uarfcn <= 5038) return "3500";
        if (uarfcn >= 5112 && uarfcn <= 5413) return "1900+";
        if (uarfcn >= 5762 && uarfcn <= 5913) return "850+";
        if (uarfcn >= 6617 && uarfcn <= 6813) return "1500_L-band";
        if (uarfcn >= 9500 && uarfcn <= 9600) return "TD_1900";
        if (uarfcn >= 10050 && uarfcn <= 10125) return "TD_2000";
        if (uarfcn >= 9250 && uarfcn <= 9550) return "TD_PCS_Lower";
        if (uarfcn >= 9650 && uarfcn <= 9950) return "TD_PCS_Upper";
        if (uarfcn >= 9550 && uarfcn <= 9650) return "TD_PCS_Center_gap";
        if (uarfcn >= 12850 && uarfcn <= 13100) return "TD_2600";
        if (uarfcn >= 9400 && uarfcn <= 9600) return "TD_1900+";
        if (uarfcn >= 11500 && uarfcn <= 12000) return "TD_2300";
        // A UARFCN in no range, including 0 or a negative value, gives null, which validateData
        // skips in its band check.
        return null;
    }

    /**
     * Turns the current data network type into a display name for the record's netType field.
     * Types not listed give the string "NULL", not a null reference.
     */
    public static String networkTypeName(TelephonyManager telephonyManager) {
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "Ev-DO rev. 0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "Ev-DO rev. A";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "Ev-DO rev. B";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "eHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDen";
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "GSM";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "NR";
            default:
                return "NULL";
        }
    }

    /**
     * Groups the network type into "3G" or "4G" for the listed types. Every other type, including
     * GPRS, EDGE, GSM, NR and unknown, falls through to "2G". This label selects the branch in
     * buildMobileData and the rules in validateData.
     */
    private String getTechnology() {
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "2G";
        }
    }

    /**
     * Looks up a WiFi channel label from an exact frequency in MHz, covering 2.4 GHz, 5 GHz and
     * 4.9 GHz entries. Only exact matches count, e.g. 5180 gives "36" while 5181 gives "n/a".
     */
    private static String wifiChannelFromFrequency(int freq) {
        if (freq == 2412) {
            return "1";
        }
        if (freq == 2417) {
            return "2";
        }
        if (freq == 2422) {
            return "3";
        }
        if (freq == 2427) {
            return "4";
        }
        if (freq == 2432) {
            return "5";
        }
        if (freq == 2437) {
            return "6";
        }
        if (freq == 2442) {
            return "7";
        }
        if (freq == 2447) {
            return "8";
        }
        if (freq == 2452) {
            return "9";
        }
        if (freq == 2457) {
            return "10";
        }
        if (freq == 2462) {
            return "11";
        }
        if (freq == 2467) {
            return "12";
        }
        if (freq == 2472) {
            return "13";
        }
        // 2484 MHz maps to channel 14, which does not follow the 5 MHz spacing of channels 1 to
        // 13.
        if (freq == 2484) {
            return "14";
        }
        // The first 5 GHz entries give low channel numbers, e.g. 5035 gives "7", the same label as
        // 2442 on 2.4 GHz, so the label alone does not identify the band.
        if (freq == 5035) {
            return "7";
        }
        if (freq == 5040) {
            return "8";
        }
        if (freq == 5045) {
            return "9";
        }
        if (freq == 5055) {
            return "11";
        }
        if (freq == 5060) {
            return "12";
        }
        if (freq == 5080) {
            return "16";
        }
        if (freq == 5170) {
            return "34";
        }
        if (freq == 5180) {
            return "36";
        }
        if (freq == 5190) {
            return "38";
        }
        if (freq == 5200) {
            return "40";
        }
        if (freq == 5210) {
            return "42";
        }
        if (freq == 5220) {
            return "44";
        }
        if (freq == 5230) {
            return "46";
        }
        if (freq == 5240) {
            return "48";
        }
        if (freq == 5250) {
            return "50";
        }
        if (freq == 5260) {
            return "52";
        }
        if (freq == 5270) {
            return "54";
        }
        if (freq == 5280) {
            return "56";
        }
        if (freq == 5290) {
            return "58";
        }
        if (freq == 5300) {
            return "60";
        }
        if (freq == 5310) {
            return "62";
        }
        if (freq == 5320) {
            return "64";
        }
        if (freq == 5500) {
            return "100";
        }
        if (freq == 5510) {
            return "102";
        }
        if (freq == 5520) {
            return "104";
        }
        if (freq == 5530) {
            return "106";
        }
        if (freq == 5540) {
            return "108";
        }
        if (freq == 5550) {
            return "110";
        }
        if (freq == 5560) {
            return "112";
        }
        if (freq == 5570) {
            return "114";
        }
        if (freq == 5580) {
            return "116";
        }
        if (freq == 5590) {
            return "118";
        }
        if (freq == 5600) {
            return "120";
        }
        if (freq == 5610) {
            return "122";
        }
        if (freq == 5620) {
            return "124";
        }
        if (freq == 5630) {
            return "126";
        }
        if (freq == 5640) {
            return "128";
        }
        if (freq == 5660) {
            return "132";
        }
        if (freq == 5670) {
            return "134";
        }
        if (freq == 5680) {
            return "136";
        }
        if (freq == 5690) {
            return "138";
        }
        if (freq == 5700) {
            return "140";
        }
        if (freq == 5710) {
            return "142";
        }
        if (freq == 5720) {
            return "144";
        }
        if (freq == 5745) {
            return "149";
        }
        if (freq == 5755) {
            return "151";
        }
        if (freq == 5765) {
            return "153";
        }
        if (freq == 5775) {
            return "155";
        }
        if (freq == 5785) {
            return "157";
        }
        if (freq == 5795) {
            return "159";
        }
        if (freq == 5805) {
            return "161";
        }
        if (freq == 5825) {
            return "165";
        }
        // The 4.9 GHz entries give channel labels from 183 to 196, e.g. 4915 gives "183".
        if (freq == 4915) {
            return "183";
        }
        if (freq == 4920) {
            return "184";
        }
        if (freq == 4925) {
            return "185";
        }
        if (freq == 4935) {
            return "187";
        }
        if (freq == 4940) {
            return "188";
        }
        if (freq == 4945) {
            return "189";
        }
        if (freq == 4960) {
            return "192";
        }
        if (freq == 4980) {
            return "196";
        }
        // Any frequency not listed above, including 0 from a missing connection, gives "n/a".
        return "n/a";
    }

    /**
     * Converts a ScanResult channel-width constant to a width label in MHz. Constants other than
     * these four give null, as does the placeholder 99 used below API 23.
     */
    private String wifiChannelWidth(int channelWidth) {
        if (channelWidth == ScanResult.CHANNEL_WIDTH_20MHZ) {
            return "20";
        } else if (channelWidth == ScanResult.CHANNEL_WIDTH_40MHZ) {
            return "40";
        } else if (channelWidth == ScanResult.CHANNEL_WIDTH_80MHZ) {
            return "80";
        } else if (channelWidth == ScanResult.CHANNEL_WIDTH_160MHZ) {
            return "160";
        }
        return null;
    }

    /**
     * Maps a GSM ARFCN to a band label by fixed ranges, e.g. 60 gives "GSM_900" and 600 gives
     * "GSM_1800". Values outside every range, including 0, give null.
     */
    public static String gsmBandFromArfcn(int arfcn) {
        if (arfcn >= 259 && arfcn <= 340) return "GSM_500";
        if (arfcn >= 438 && arfcn <= 511) return "GSM_700";
        if (arfcn >= 128 && arfcn <= 251) return "GSM_850";
        // The 900 band covers two ranges, 1..124 and 955..1023, so 1000 also gives "GSM_900".
        if ((arfcn > 0 && arfcn <= 124) || (arfcn >= 955 && arfcn <= 1023)) return "GSM_900";
        if (arfcn >= 512 && arfcn <= 885) return "GSM_1800";
        return null;
    }
}
