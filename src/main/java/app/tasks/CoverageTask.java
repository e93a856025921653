/*
 * Collects one coverage sample per run as an AsyncTask. onPreExecute registers a phone-state
 * listener whose signal callbacks keep the RxLev, RSCP, RSRP and related fields current.
 * doInBackground then fetches a DNS-to-label map from the configured server, waits for a location
 * and reads all visible cells. It builds a cellular CoverageData record and, when Wi-Fi is
 * associated, a Wi-Fi record with public IP details. onPostExecute unregisters the listener,
 * validates the cellular record and writes both records to the local coverageData table unless the
 * newest row is younger than three quarters of the configured interval, then broadcasts
 * NETWORK_TASK_FINISHED. The signal, cell identity and neighbour fields are shared state written
 * by the listener and by loadNeighbourCells and read by buildCellData, so the run depends on
 * onPreExecute, requestLocation and buildCellData running in that order.
 */
package app.tasks;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.qoe.models.CoverageData;
import com.mitavan.smartagentpro.qoe.models.DataFromDB;
import com.mitavan.smartagentpro.qoe.models.IpInfo;
import com.mitavan.smartagentpro.models.NeighbourWifi;
import com.mitavan.smartagentpro.qoe.models.Neighbours;
import com.mitavan.smartagentpro.qoe.models.ServerResponseLanMobile;

import app.db.QoeDatabaseHelper;
import app.db.QoeDatabaseUtils;
import client.ClientHelper;
import json.JsonMapper;
import com.google.android.gms.location.LocationServices;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import app.settings.HttpUtil;

/**
 * Raw AsyncTask: doInBackground returns the cellular CoverageData or null, and onPostExecute casts
 * it back; the Wi-Fi record reaches onPostExecute through the wifiData field instead of the return
 * value.
 */
public class CoverageTask extends AsyncTask {
    /**
     * Registered in onPreExecute, then unregistered and cleared in onPostExecute; its callbacks
     * write the signal fields below for the whole life of the task.
     */
    private PhoneStateListener signalListener;
    private TelephonyManager telephonyManager;
    /**
     * Latest snapshot delivered to SignalListener; null until the first callback, and read only by
     * updateGsmSignal and updateLteSignal, which the callback runs right after storing it.
     */
    private SignalStrength signalStrength;
    private Context context;
    private WifiManager wifiManager;
    /**
     * Set in doInBackground only when Wi-Fi is associated and buildWifiData succeeds;
     * onPostExecute inserts it even when the cellular record is not sent, but not when the
     * cellular record is null.
     */
    private CoverageData wifiData;
    /**
     * Static and public, so a map fetched by one run stays in place for later runs and is visible
     * to other code; keys are DNS server addresses and values are the labels getDnsServer reports
     * instead of them. A failed or FAIL response leaves the previous map unchanged.
     */
    public static Map<String, String> lanMobileMap;
    /**
     * Also static: written only after a successful public IP lookup, so a failed lookup leaves the
     * last run's values on new Wi-Fi records, and they are null if no lookup has ever succeeded.
     */
    private static String isp,ipPublic,ispCountry;
    private String simName;
    /**
     * Serving-cell readings kept as strings, where null means no value. The signal listener and
     * loadNeighbourCells both write them and buildCellData copies them into the record, so
     * whichever writer ran last before buildCellData decides the value.
     */
    private String gsmRxLev,wcdmaRscp,wcdmaPsc,wcdmaEcno,lteRsrp,lteRsrq,lteSnr,ltePci,cid,lac,tac;
    /**
     * Set only from the registered cell's channel number on API 24 and above; frequency changes
     * only for a positive channel number, while band is overwritten even when the lookup gives
     * null.
     */
    private String band,frequency;
    /**
     * Created in loadNeighbourCells; they stay null when requestLocation or loadNeighbourCells
     * return before creating them, for example without location permission.
     */
    private ArrayList<Neighbours> gsmNeighbours,wcdmaNeighbours,lteNeighbours;

    //working bands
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
     * Accepted 3G labels, matched exactly against umtsBandFor output by checkCoverage; a label
     * absent here makes the record report an invalid band.
     */
    private ArrayList<String> umtsBands = new ArrayList<String>() {{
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
     * Accepted 2G labels; these are the five labels gsmBandFor can return.
     */
    private ArrayList<String> gsmBands= new ArrayList<String>() {{
        add("GSM_500");
        add("GSM_700");
        add("GSM_850");
        add("GSM_900");
        add("GSM_1800");
    }};
    /**
     * Preset by the two-argument constructor or filled by requestLocation; buildWifiData and
     * buildCellData dereference it, so a null here makes them fail inside their try blocks.
     */
    private Location location;
    /**
     * Last-location request started by requestLocation; it is used only for the wait and the
     * completion listener there.
     */
    Task<Location> locationTask;

    /**
     * A network id of -1 means the radio is on but not associated, so both disabled Wi-Fi and an
     * enabled but unassociated radio give false; doInBackground uses this to decide whether to
     * look up the public IP and build the Wi-Fi record.
     */
    private boolean isWifiConnected() {
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo.getNetworkId() != -1;
        }
        return false;
    }

    /**
     * Leaves location null, so requestLocation blocks until the last known location arrives.
     */
    public CoverageTask(Context context) {
        this.context=context;
    }

    /**
     * Supplies a location up front; requestLocation then skips the blocking wait but still starts
     * the lookup.
     */
    public CoverageTask(Context context, Location location)
    {
        this.context=context;
        this.location=location;
    }

    /**
     * Returns without touching location or the neighbour lists unless fine or coarse location is
     * granted. Without a constructor value, the lookup result is awaited before buildCellData
     * reads location; otherwise the callback may still replace the constructor value.
     */
    private void requestLocation() {

        // Returns only when both fine and coarse location are denied; either one granted is enough
        // to continue.
        if (
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        !=
                        PackageManager.PERMISSION_GRANTED
                        &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                                !=
                                PackageManager.PERMISSION_GRANTED
        ) {
            return;

        }

        // getLastLocation can complete with a null result when no fix is cached, which leaves
        // location null for the builders.
        locationTask = LocationServices.getFusedLocationProviderClient(context).getLastLocation();

        locationTask.addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                location=task.getResult();
            }
        });
        try {
            // Tasks.await blocks the calling thread, so this must run off the main thread, as it
            // does from doInBackground; a failed or interrupted wait is only printed, and location
            // keeps its earlier value.
            if(location==null) location = Tasks.await(locationTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The neighbour lists and serving-cell fields are loaded only on the permitted path, after
        // the location step.
        loadNeighbourCells();
    }


    /**
     * Called from each signal callback. A GSM-type reading other than 99, the unknown value, is
     * converted from ASU to dBm as ASU*2-113, so 20 becomes -73. It is stored as RxLev on 2G or
     * RSCP on 3G, and on 4G neither field is touched. A non-GSM reading puts the CDMA dBm value
     * into RSCP.
     */
    private void updateGsmSignal(){
        if (signalStrength.isGsm()) {
            if (signalStrength.getGsmSignalStrength() != 99) {
                // getTechnology is read live, so the same reading lands in a different field if
                // the network type changes between callbacks.
                if (getTechnology().equals("3G")) {
                    gsmRxLev=null;
                    // Skipped for the manufacturer matched here, whose RSCP comes from the signal
                    // text at the end of this method.
                    if(!(Build.MANUFACTURER.equals("HUAWEI"))) wcdmaRscp = String.valueOf(signalStrength.getGsmSignalStrength() * 2 - 113);
                } else if (getTechnology().equals("2G")) {
                    gsmRxLev = String.valueOf(signalStrength.getGsmSignalStrength() * 2 - 113);
                    wcdmaRscp=null;
                }
            }

            // The EcIo reading is first stored raw, then replaced: the two listed values become
            // null, and any other is divided by 10 with integer division, so -95 becomes -9.
            wcdmaEcno=String.valueOf(signalStrength.getCdmaEcio());
            if(signalStrength.getCdmaEcio()==-160|| signalStrength.getCdmaEcio()==-200){
                wcdmaEcno=null;
            }else wcdmaEcno=String.valueOf((signalStrength.getCdmaEcio())/10);



        } else {
            gsmRxLev=null;
            // On the non-GSM path the CDMA dBm value is stored as RSCP and RxLev is cleared, so a
            // 2G record built after this has no RxLev.
            wcdmaRscp = String.valueOf(signalStrength.getCdmaDbm());

        }
        //se manufacturer Huawei
        if(Build.MANUFACTURER.equals("HUAWEI")) {
            // RSCP and EcIo are read from the fields of the SignalStrength text
            String[] huaweiFields = signalStrength.toString().split(" ");
            // Tokens at index 3 and 4 of the space-split text overwrite both values set above,
            // whatever the network type.
            wcdmaRscp = huaweiFields[3];
            wcdmaEcno = huaweiFields[4];
        }
    }

    /** BUILDS THE WIFI COVERAGE RECORD */
    private CoverageData buildWifiData()  {
        // Any exception, including a null location or absent connection info, is caught at the end
        // and turns the whole record into null, so onPostExecute stores no Wi-Fi row for this run.
        try{
            CoverageData data = new CoverageData();

            data.setLatitude(""+location.getLatitude());
            data.setLongitude(""+location.getLongitude());
            data.setAccuracy(""+location.getAccuracy());
            // Speed is reported in m/s and multiplied by 3.6 for km/h, so 10 m/s becomes 36.0; a
            // zero speed leaves the field unset rather than storing 0.
            if(location.getSpeed() > 0.0F)  data.setSpeed(""+(location.getSpeed()*3.6));
            data.setAltitude(""+location.getAltitude());
            data.setType("WiFi");
            // Client, licence and account ids come from stored preferences under the same keys
            // buildCellData uses, so both records of a run carry the same ids.
            data.setIdClient(QoeUtils.getStringPref(context,"idClient"));
            data.setIdLicense(QoeUtils.getStringPref(context,"ID_LICENSE"));
            data.setIdAccount(QoeUtils.getStringPref(context,"ID_ACCOUNT"));

            ClientHelper.init(context);
            data.setDeviceManufacturer(Build.MANUFACTURER);
            String modelPhone = android.os.Build.MODEL;
            data.setDeviceName(modelPhone);
            data.setDeviceModel(modelPhone);


            data.setDeviceOsVersion(android.os.Build.VERSION.RELEASE);
            String apiLevel=String.valueOf(android.os.Build.VERSION.SDK_INT);
            data.setDeviceApi(apiLevel);
            data.setDeviceBuild(android.os.Build.ID+"."+android.os.Build.VERSION.INCREMENTAL);
            // The device code name is product/device (build id), with a trailing space from the
            // format string.
            data.setDeviceCodeName(String.format("%s/%s (%s) ", Build.PRODUCT, Build.DEVICE, Build.ID ));
            data.setTimestamp(QoeUtils.getCurrentDateTime());

            WifiInfo info = wifiManager.getConnectionInfo();
            data.setBssid(info.getBSSID());
            data.setSsid(info.getSSID().replaceAll("\"","")); // needed to remove double quotation
            data.setWifiFrequency(String.valueOf(info.getFrequency()));
            // The channel comes from the frequency in MHz, so 2437 gives 6; frequencies not in
            // channelFromFrequency's table give n/a.
            data.setChannel(channelFromFrequency(info.getFrequency()));
            data.setLinkSpeed(String.valueOf(info.getLinkSpeed()));
            data.setRssi(String.valueOf(info.getRssi()));
            // Static values from the latest successful public IP lookup, which may come from an
            // earlier run.
            data.setIsp(isp);
            data.setIpPublic(ipPublic);
            data.setIspCountry(ispCountry);

            // LAN/mobile label for the first DNS server, or null below API 23 or when no DNS data
            // is available.
            data.setLanMobile(getDnsServer());

            // add neighbours wifi
            List<ScanResult> scanResults = wifiManager.getScanResults();
            // Each scan result other than the connected BSSID becomes a neighbour; the connected
            // one instead supplies the security text and bandwidth of the record itself.
            List<NeighbourWifi> neighbours = new ArrayList<>();
            for(ScanResult scan : scanResults){
                String bandwidth;
                // channelWidth exists from API 23; below that, 99 is passed, which bandwidthFor
                // maps to null.
                if( Build.VERSION.SDK_INT>=23) bandwidth=bandwidthFor(scan.channelWidth);
                else bandwidth=bandwidthFor(99);
                if(scan.BSSID.equals(data.getBssid())){
                    // The capability text is flattened to space-separated words, so
                    // [WPA2-PSK-CCMP][ESS] becomes WPA2-PSK-CCMP ESS.
                    data.setSecurityProtocol(scan.capabilities.replaceAll("\\]\\[", " ").replaceAll("\\[","").replaceAll("\\]",""));
                    if( Build.VERSION.SDK_INT>=23){
                        try {
                            data.setBandwidth(bandwidthFor(scan.channelWidth));
                        }catch(NoSuchFieldError  e){
                            e.printStackTrace();
                        }
                    }
                }else  neighbours.add(new NeighbourWifi(scan.BSSID,scan.SSID,scan.level,scan.frequency,channelFromFrequency(scan.frequency),bandwidth));
            }
            JsonMapper mapper = new JsonMapper();
            // The neighbour list is serialised into a single JSON string field of the record.
            data.setNeighboursWifi(mapper.toJson(neighbours));
            return data;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the cellular record. It returns null only when neither location permission is
     * granted. An exception after that, such as a null location or an operator code shorter than
     * three characters, is printed and the partly filled record is still returned, so
     * onPostExecute may receive a record with later fields unset.
     */
    private CoverageData buildCellData()  {
        CoverageData data = null;
        if (
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        !=
                        PackageManager.PERMISSION_GRANTED
                        &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                                !=
                                PackageManager.PERMISSION_GRANTED
        ) {
            return null;

        }

        try{

            data = new CoverageData();
            data.setType("Network");
            data.setIdClient(QoeUtils.getStringPref(context,"idClient"));
            data.setIdLicense(QoeUtils.getStringPref(context,"ID_LICENSE"));
            data.setIdAccount(QoeUtils.getStringPref(context,"ID_ACCOUNT"));

            data.setDeviceManufacturer(Build.MANUFACTURER);
            String modelPhone = android.os.Build.MODEL;
            data.setDeviceName(modelPhone);
            data.setDeviceModel(modelPhone);


            data.setDeviceOsVersion(android.os.Build.VERSION.RELEASE);
            String apiLevel=String.valueOf(android.os.Build.VERSION.SDK_INT);
            data.setDeviceApi(apiLevel);
            data.setDeviceBuild(android.os.Build.ID+"."+android.os.Build.VERSION.INCREMENTAL);
            data.setDeviceCodeName(String.format("%s/%s (%s) ", Build.PRODUCT, Build.DEVICE, Build.ID ));
            data.setTimestamp(QoeUtils.getCurrentDateTime());
            data.setLatitude(""+location.getLatitude());
            data.setLongitude(""+location.getLongitude());
            data.setAccuracy(""+location.getAccuracy());
            // Same m/s to km/h conversion as the Wi-Fi record, with zero speed left unset.
            if(location.getSpeed() > 0.0F)  data.setSpeed(""+(location.getSpeed()*3.6));
            data.setAltitude(""+location.getAltitude());
            data.setNetType(networkTypeName(telephonyManager));
            // The technology label set here selects the switch branches below and the validation
            // in checkCoverage; any unlisted network type is labelled 2G.
            data.setTechnology(getTechnology());
            data.setNetworkOperator(telephonyManager.getNetworkOperatorName());
            data.setNetworkOperatorCountry(QoeUtils.getCountryName(context,telephonyManager.getNetworkCountryIso()));
            // A null or empty SIM operator name falls back to a name looked up from the SIM's
            // MCC/MNC code.
            simName=telephonyManager.getSimOperatorName();
            if(simName==null) simName=QoeUtils.getOperatorName(context,telephonyManager.getSimOperator());
            else if(simName.equals(""))simName=QoeUtils.getOperatorName(context,telephonyManager.getSimOperator());
            data.setSimName(simName);
            data.setSimMccMnc(telephonyManager.getSimOperator());
            data.setSimCountry(QoeUtils.getCountryName(context,telephonyManager.getSimCountryIso()));
            // Operator codes are split into the first three digits as MCC and the rest as MNC, so
            // 22201 gives 222 and 01; a shorter code throws and ends the build early.
            data.setSimMcc(telephonyManager.getSimOperator().substring(0,3));
            data.setSimMnc(telephonyManager.getSimOperator().substring(3));

            if(telephonyManager.isNetworkRoaming()) data.setRoaming("Y");
            else data.setRoaming("N");

            // The network operator's MCC and MNC are set here and may be replaced just below.
            data.setNetworkOperatorMcc(telephonyManager.getNetworkOperator().substring(0,3));
            data.setNetworkOperatorMnc(telephonyManager.getNetworkOperator().substring(3));

            data.setFrequency(frequency);
            data.setBand(band);

            // From API 22 the active subscription of the data SIM overrides the operator name, MCC
            // and MNC; when no active subscription is found, the telephony values set above stay.
            if(Build.VERSION.SDK_INT>=22){
                SubscriptionManager manager = SubscriptionManager.from(context);
                // getDataSubscriptionId may return the invalid id, for which no subscription info
                // is found.
                SubscriptionInfo info = manager.getActiveSubscriptionInfo(getDataSubscriptionId());
                if(info!=null){
                    data.setNetworkOperator(info.getCarrierName().toString());
                    // MCC and MNC come back as integers here, so leading zeros are not kept: MNC
                    // 01 is stored as 1.
                    data.setNetworkOperatorMcc(""+info.getMcc());
                    data.setNetworkOperatorMnc(""+info.getMnc());
                }
            }else{
                // Before API 22 the same values are read again from the telephony service, this
                // time with the split guarded by its own catch.
                data.setNetworkOperator(telephonyManager.getNetworkOperatorName());
                String networkOperator = telephonyManager.getNetworkOperator();
                if (networkOperator != null) {
                    try {
                        data.setNetworkOperatorMcc(networkOperator.substring(0,3));
                        data.setNetworkOperatorMnc(networkOperator.substring(3));
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }


            // Same DNS label as the Wi-Fi record.
            data.setLanMobile(getDnsServer());

            // When the legacy cell location is available, the identity is split from its cell id;
            // otherwise the cid, lac and tac fields filled by loadNeighbourCells are used.
            GsmCellLocation cellLocation = (GsmCellLocation)telephonyManager.getCellLocation();
            if(cellLocation!=null){

                // The full cell id is kept unchanged as the long cid before it is split per
                // technology.
                data.setLongCid(""+cellLocation.getCid());
                switch(data.getTechnology()){
                    case "2G":
                        data.setLac_tac(""+cellLocation.getLac());
                        // 2G keeps only the low 16 bits as cid, so 1234567 gives 54919.
                        data.setCid(""+(cellLocation.getCid()%65536));
                        data.setGsmRxLev(gsmRxLev);
                        // Neighbours are serialised only when the list has entries, leaving the
                        // field unset otherwise.
                        if( !gsmNeighbours.isEmpty()) {
                            JsonMapper mapper = new JsonMapper();
                            data.setNeighboringCellInfo(mapper.toJson(gsmNeighbours));
                        }
                        break;
                    case "3G":
                        data.setLac_tac(""+cellLocation.getLac());
                        // For 3G the id is split into its low 16 bits as cid and the rest as RNC,
                        // so 1234567 gives cid 54919 and RNC 18.
                        data.setCid(""+(cellLocation.getCid()%65536));
                        data.setWcdmaRnc(""+(cellLocation.getCid()/65536));
                        data.setWcdmaPsc(wcdmaPsc);
                        data.setWcdmaRscp(wcdmaRscp);
                        data.setWcdmaEcno(wcdmaEcno);
                        if( !wcdmaNeighbours.isEmpty()){
                            JsonMapper mapper = new JsonMapper();
                            data.setNeighboringCellInfo(mapper.toJson(wcdmaNeighbours));
                        }
                        break;
                    case "4G":
                        data.setLac_tac(""+cellLocation.getLac());
                        // For 4G the low 8 bits are the cell id and the rest the eNB, so 12345
                        // gives cell 57 and eNB 48; the LAC of the legacy location is used as the
                        // area code.
                        int lteCellId=cellLocation.getCid()%256;
                        data.setCid(""+lteCellId);
                        data.setLteEnb(""+((cellLocation.getCid()-lteCellId)/256));
                        // Integer.MAX_VALUE as text marks an unavailable PCI, so the field is left
                        // unset.
                        if(!"2147483647".equals(ltePci)){
                            data.setLtePci(ltePci);}
                        data.setLteRsrp(lteRsrp);
                        data.setLteRsrq(lteRsrq);
                        data.setLteSnr(lteSnr);
                        if( !lteNeighbours.isEmpty()){
                            JsonMapper mapper = new JsonMapper();
                            data.setNeighboringCellInfo(mapper.toJson(lteNeighbours));
                        }
                        break;
                }
            }else{
                // Without a legacy cell location, the registered-cell values from
                // loadNeighbourCells are copied as they are, with no splitting of the cell id;
                // they stay null when no registered cell of the matching type was seen.
                data.setLongCid(cid);
                switch(data.getTechnology()){
                    case "2G":
                        data.setLac_tac(lac);
                        data.setCid(cid);
                        data.setGsmRxLev(gsmRxLev);
                        if( !gsmNeighbours.isEmpty()){
                            JsonMapper mapper = new JsonMapper();
                            data.setNeighboringCellInfo(mapper.toJson(gsmNeighbours));
                        }
                        break;
                    case "3G":
                        data.setLac_tac(lac);
                        data.setCid(cid);
                        data.setWcdmaPsc(wcdmaPsc);
                        data.setWcdmaRscp(wcdmaRscp);
                        data.setWcdmaEcno(wcdmaEcno);
                        if( !wcdmaNeighbours.isEmpty()){
                            JsonMapper mapper = new JsonMapper();
                            data.setNeighboringCellInfo(mapper.toJson(wcdmaNeighbours));
                        }
                        break;
                    case "4G":
                        // 4G uses the tracking area code read from the registered LTE cell instead
                        // of a LAC.
                        data.setLac_tac(tac);
                        data.setCid(cid);
                        if(!"2147483647".equals(this.ltePci)) data.setLtePci(this.ltePci);
                        data.setLteRsrp(lteRsrp);
                        data.setLteRsrq(lteRsrq);
                        data.setLteSnr(lteSnr);
                        if( !lteNeighbours.isEmpty()){
                            JsonMapper mapper = new JsonMapper();
                            data.setNeighboringCellInfo(mapper.toJson(lteNeighbours));
                        }
                        break;
                }
            }
            return data;
        }catch(Exception e){
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Finds the LTE getters of SignalStrength by name through reflection over its public methods
     * and invokes each one on the latest snapshot; Integer.MAX_VALUE from any of them becomes
     * null. SNR is divided by 10 with integer division, so 125 gives 12, except for the
     * manufacturer matched below, whose value is stored as read. Any reflection failure is printed
     * and leaves the values already stored.
     */
    @SuppressLint("DefaultLocale")
    private void updateLteSignal() {
        try {
            Method[] methods = android.telephony.SignalStrength.class.getMethods();
            for (Method mthd : methods) {

                if (mthd.getName().equals("getLteRsrp")) {
                    int sig = (int) mthd.invoke(signalStrength);

                    lteRsrp = sig== Integer.MAX_VALUE? null :String.valueOf(sig);
                }
                if (mthd.getName().equals("getLteRsrq")) {
                    int sig = (int) mthd.invoke(signalStrength);

                    lteRsrq =sig== Integer.MAX_VALUE? null :String.valueOf(sig);
                }

                if(mthd.getName().equals("getLteRssnr")) {
                    int sig = (int) mthd.invoke(signalStrength);

                    if(sig== Integer.MAX_VALUE) lteSnr=null;
                    else if(Build.MANUFACTURER.contains("HUAWEI")) lteSnr=String.valueOf(sig).replaceAll(",",".");
                    else lteSnr=String.valueOf(sig/10).replaceAll(",",".");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the cellular record and returns an error text for the error log, or null when it
     * passes. An out-of-range signal is also cleared on the record, which makes onPostExecute's
     * send check drop it. For example, RSRP -150 is below -140, so the field becomes null and the
     * text ends with (-150). A non-numeric value or other exception returns EXCEPTION without
     * clearing anything.
     */
    private String checkCoverage(CoverageData data) {
        try{

            // The SIM name checks run first, so a record without a SIM name reports that even when
            // its signal is fine.
            if(data.getSimName()==null)return "SimOperatorName NULL ";
            if(data.getSimName().equals("No Sim"))return "No Sim detected";

            switch (data.getTechnology()) {
                case "2G":
                    if(data.getGsmRxLev()==null) return "2G - RxLEV value NULL ";
                    // 2G RxLev must be within -110 to -47 dBm inclusive.
                    if (Integer.valueOf(data.getGsmRxLev())< -110 || Integer.valueOf(data.getGsmRxLev())>-47) {
                        String rxLev = data.getGsmRxLev();
                        data.setGsmRxLev(null);
                        return "2G - RxLEV value OUT OF RANGE (" + rxLev + ")";
                    }
                    // The band is checked only when present, and a band failure clears no field,
                    // so such a record is still stored.
                    if(data.getBand()!=null)
                        if(!gsmBands.contains(data.getBand()))
                            return "2G - BAND not valid ("+data.getBand()+")";
                    break;
                case "3G":
                    if(data.getWcdmaRscp()==null) return "3G - RSCP value NULL ";
                    // 3G RSCP must be within -120 to -25 dBm inclusive.
                    if (Integer.valueOf(data.getWcdmaRscp())< -120 || Integer.valueOf(data.getWcdmaRscp())>-25) {
                        String rscp = data.getWcdmaRscp();
                        data.setWcdmaRscp(null);
                        return "3G - RSCP value OUT OF RANGE (" + rscp + ")";
                    }
                    if(data.getBand()!=null)
                        if(!umtsBands.contains(data.getBand()))
                            return "3G - BAND not valid ("+data.getBand()+")";
                    break;
                case "4G":
                    if(data.getLteRsrp()==null) return "4G - RSRP value NULL ";
                    // 4G RSRP must be within -140 to -44 dBm inclusive; RSRQ and SNR are not
                    // checked.
                    if (Integer.valueOf(data.getLteRsrp())< -140 || Integer.valueOf(data.getLteRsrp())>-44){
                        String rsrp = data.getLteRsrp();
                        data.setLteRsrp(null);
                        return "4G - RSRP value OUT OF RANGE (" + rsrp + ")";
                    }
                    if(data.getBand()!=null)
                        if(!lteBands.contains(data.getBand()))
                            return "4G - BAND not valid ("+data.getBand()+")";
                    break;
                // A technology label outside 2G, 3G and 4G passes without checks; a null label
                // makes the switch throw, which gives EXCEPTION.
                default:
                    return null;
            }
        }catch(Exception e){
            e.printStackTrace();
            return "EXCEPTION";
        }
        return null;
    }

    /**
     * Runs on the background thread and fixes the order of work. The LAN/mobile map comes first,
     * since buildCellData and buildWifiData label the DNS server with it. Location and cells
     * follow, then the Wi-Fi branch. The returned cellular record, possibly null, is handed to
     * onPostExecute.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        Log.e("CoverageTask","doInBackground: START");

        /** RETRIEVE CORRESPONDENCES - LAN / MOBILE */
        try{
            Map<String, String> params = new HashMap<String, String>();
            params.put("action", "getLanMobile");
            params.put("idLicense", QoeUtils.getStringPref(context,"ID_LICENSE"));
            // The endpoint is the stored server base URL plus mobile/interface.php; any network
            // failure is printed and the previous map is kept.
            Map<String, String> response = HttpUtil.post(QoeUtils.getStringPref(context,"url_server_client")+"mobile/interface.php",params);
            String responseBody = response.get("bodyResponse");
            if(response.get("bodyResponse")!=null)
            {
                try{
                    // A body containing the FAIL response marker is ignored; otherwise it is
                    // parsed and its map replaces the static one, which other tasks may also be
                    // reading.
                    if(!responseBody.contains("\"response\":\"FAIL\"")){
                        JsonMapper mapper = new JsonMapper();
                        ServerResponseLanMobile tempLanMobile = mapper.fromJson(responseBody, ServerResponseLanMobile.class);
                        lanMobileMap = tempLanMobile.getLanMobileArray();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }


        /** GET LOCATION AND CELL DATA */
        requestLocation();

        // Built right after requestLocation, so it sees the location and serving-cell fields
        // loaded there, plus whatever the signal listener has written so far.
        CoverageData netData = buildCellData();

        /** GET ISP - NEED INTERNET TO WORK */

        if(isWifiConnected()) {
            try {
                // The public IP lookup needs a working connection; the ISP, public IP and country
                // are then stored statically for buildWifiData.
                if (QoeUtils.isNetworkConnected(context)) {
                    URL ipInfoUrl = new URL("https://ipinfo.io/json");
                    String responseIsp = HttpUtil.fetchUrlBody(ipInfoUrl);
                    IpInfo infoIp = new JsonMapper().fromJson(responseIsp, IpInfo.class);
                    CoverageTask.isp = infoIp.getOrg();
                    ipPublic = infoIp.getIp();
                    ispCountry = infoIp.getCountry();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

             // Built even when the lookup failed, in which case the static ISP values from an
             // earlier run, or null, are used.
             wifiData = buildWifiData();
        }
        Log.e("CoverageTask","doInBackground: BEFORE SLEEP");
        try{
            // The pause holds the task, and so the registered listener, for three more seconds
            // before onPostExecute; netData was already built, so readings that arrive during the
            // pause do not change it.
            Thread.sleep(3000);
        }catch(InterruptedException e)
        {
            e.printStackTrace();
        }
        Log.e("CoverageTask","doInBackground: AFTER SLEEP");

        return netData;
    }

    /**
     * Reads every visible cell once. The registered cell of each type fills the serving fields
     * (cid, lac or tac, PSC, signal, band, frequency), and the others become neighbour entries.
     * The lists are recreated on each call, so earlier neighbours are dropped, but the serving
     * fields are not reset and keep earlier values when no registered cell is found. Only
     * number-parsing errors are caught here.
     */
    public void loadNeighbourCells() {

        try{
            // Only coarse location is checked here, unlike the fine-or-coarse check in the
            // callers.
            if ( ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
                Log.e("CoverageTask","getAllNeighboursCellInfo: NO PERMISSION: ACCESS_COARSE_LOCATION");
                return;
            }
            List<CellInfo> allCells = telephonyManager.getAllCellInfo();//allCellInfo may be null

            gsmNeighbours = new ArrayList<>();
            wcdmaNeighbours = new ArrayList<>();
            lteNeighbours = new ArrayList<>();

            if(allCells!=null)
                for (CellInfo cell : allCells) {
                    if (cell instanceof CellInfoGsm ) {
                        CellInfoGsm cellInfoGsm = ((CellInfoGsm)cell);
                        CellSignalStrengthGsm gsm = cellInfoGsm.getCellSignalStrength();
                        CellIdentityGsm identityGsm = cellInfoGsm.getCellIdentity();


                        // A registered cell is treated as the serving one; several registered
                        // cells of the same type overwrite each other, and the last one wins.
                        if(cellInfoGsm.isRegistered()){
                            cid=""+identityGsm.getCid();
                            lac=""+identityGsm.getLac();

                            // Channel numbers need API 24; a zero or negative ARFCN leaves
                            // frequency as it was, but band is still set from gsmBandFor, which
                            // gives null for it.
                            if(Build.VERSION.SDK_INT>=24){
                                if(identityGsm.getArfcn()>0) frequency=String.valueOf(identityGsm.getArfcn());
                                band=gsmBandFor(identityGsm.getArfcn());
                             }
                        }else{
                            Neighbours neighbour = new Neighbours();
                            neighbour.setCid(""+identityGsm.getCid());
                            neighbour.setLac(""+identityGsm.getLac());
                            // Neighbour RxLev is the dBm value as reported, with no range check.
                            neighbour.setGsmRxLev(""+gsm.getDbm());
                            if(Build.VERSION.SDK_INT>=24)neighbour.setBand(gsmBandFor(identityGsm.getArfcn()));
                            gsmNeighbours.add(neighbour);
                        }
                    } else if( cell instanceof CellInfoWcdma) {
                        CellInfoWcdma cellInfoWcdma = ((CellInfoWcdma) cell);
                        CellSignalStrengthWcdma wcdmaSignal = cellInfoWcdma.getCellSignalStrength();
                        CellIdentityWcdma identityWcdma = cellInfoWcdma.getCellIdentity();


                        if(cellInfoWcdma.isRegistered()){
                            cid=""+identityWcdma.getCid();
                            lac=""+identityWcdma.getLac();
                            wcdmaPsc = String.valueOf(identityWcdma.getPsc());

                            String manufacturer=Build.MANUFACTURER;
                            // For the two manufacturers listed, RSCP is not taken from this cell,
                            // so only the signal listener sets it for them.
                            if(!(manufacturer.equals("samsung")||manufacturer.equals("motorola"))){
                                wcdmaRscp = String.valueOf(wcdmaSignal.getDbm());
                            }

                            if(Build.VERSION.SDK_INT>=24) {
                                if(identityWcdma.getUarfcn()>0) frequency=String.valueOf(identityWcdma.getUarfcn());
                                band=umtsBandFor(identityWcdma.getUarfcn());
                            }
                        }else{
                            Neighbours neighbour = new Neighbours();

                            neighbour.setWcdmaPsc(""+identityWcdma.getPsc());

                            neighbour.setWcdmaRscp(""+wcdmaSignal.getDbm());
                            if(Build.VERSION.SDK_INT>=24) {
                                neighbour.setBand(umtsBandFor(identityWcdma.getUarfcn()));
                            }

                            //CHECK DUPLICATE WCDMA
                            boolean add=true;
                            // A neighbour that shares a PSC with one already listed is dropped, so
                            // the first report of each PSC is kept.
                            if(neighbour.getWcdmaPsc()!=null)
                                for(Neighbours existing : wcdmaNeighbours)
                                    if(existing.getWcdmaPsc()!=null)
                                        if(existing.getWcdmaPsc().equals(neighbour.getWcdmaPsc())) {
                                            add = false;
                                        }
                            if(add) wcdmaNeighbours.add(neighbour);
                        }

                    } else if (cell instanceof CellInfoLte) {
                        CellInfoLte cellInfoLte = (CellInfoLte) cell;
                        CellSignalStrengthLte lte = cellInfoLte.getCellSignalStrength();

                        CellIdentityLte identityLte = cellInfoLte.getCellIdentity();


                        // The LTE signal is parsed from the text form of the signal object: the
                        // leading label is removed, the rest is split on spaces, and the tokens at
                        // index 1, 2 and 3 are taken as name=value pairs for RSRP, RSRQ and SNR.
                        String signalText =
                                lte
                                        .toString()
                                        .replaceAll( "CellSignalStrengthLte: ",
                                                "" );

                        String[] parts = signalText.split(" ");
                        String rsrp=parts[1].split("=")[1];
                        String rsrq=parts[2].split("=")[1];
                        String rsnr=parts[3].split("=")[1];

                        // A non-numeric value throws NumberFormatException, which ends the whole
                        // scan through the catch at the end.
                        int rsrpAbs=Math.abs(Integer.valueOf(rsrp));
                        int rsrqAbs=Math.abs(Integer.valueOf(rsrq));
                        int snr=Integer.valueOf(rsnr);
                        // values out of the usual range are taken as scaled by 10
                        if(rsrpAbs>160)rsrpAbs=rsrpAbs/10;
                        // Worked example: RSRP text -1050 gives 1050, which is above 160, so it
                        // becomes 105 and finally -105. RSRQ above 25 in magnitude is divided the
                        // same way, so -115 becomes -11. SNR keeps its sign and is divided only
                        // when beyond plus or minus 100.
                        if(rsrqAbs>25)rsrqAbs=rsrqAbs/10;
                        if(Math.abs(snr)>100)snr=snr/10;
                        if (cellInfoLte.isRegistered()) {
                            cid="" + identityLte.getCi();
                            tac=""+ identityLte.getTac();
                            ltePci = String.valueOf(identityLte.getPci());
                            // For the serving cell, both Integer.MAX_VALUE and 0 are treated as no
                            // reading and leave the previous value; RSRP and RSRQ are stored as
                            // negative magnitudes.
                            if(!(rsrp.equals(String.valueOf(Integer.MAX_VALUE)) || rsrp.equals("0"))) lteRsrp = String.valueOf(-rsrpAbs);
                            if(!(rsrq.equals(String.valueOf(Integer.MAX_VALUE))|| rsrq.equals("0"))) lteRsrq = String.valueOf(-rsrqAbs);
                            if(!(rsnr.equals(String.valueOf(Integer.MAX_VALUE))|| rsnr.equals("0"))) lteSnr=String.valueOf(snr);
                            if(Build.VERSION.SDK_INT>=24){
                                if(identityLte.getEarfcn()>0) frequency=String.valueOf(identityLte.getEarfcn());
                                band=lteBandFor(identityLte.getEarfcn());
                            }

                        }else{
                            Neighbours neighbour = new Neighbours();

                            neighbour.setLtePci(""+identityLte.getPci());
                            // Neighbours skip only Integer.MAX_VALUE, so a 0 reading is kept as 0;
                            // no SNR is stored for them.
                            if(!rsrp.equals(String.valueOf(Integer.MAX_VALUE))) neighbour.setLteRsrp(String.valueOf(-rsrpAbs));
                            if(!rsrq.equals(String.valueOf(Integer.MAX_VALUE))) neighbour.setLteRsrq(String.valueOf(-rsrqAbs));
                            if(Build.VERSION.SDK_INT>=24)neighbour.setBand(lteBandFor(identityLte.getEarfcn()));
                            // Unlike WCDMA, LTE neighbours are not deduplicated by PCI.
                            lteNeighbours.add(neighbour);

                        }
                    }
                }
            } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the LAN/mobile label mapped to the first DNS server of the active network, or that
     * server's address when it is unmapped. It gives null below API 23, when there are no DNS
     * servers, or when any lookup step throws, such as when there is no active network.
     */
    public String getDnsServer(){

        if(Build.VERSION.SDK_INT<23) return null;

        try{
            List<String> dnsList=new ArrayList<>();
            final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            for (final InetAddress address: connectivity.getLinkProperties(connectivity.getActiveNetwork()).getDnsServers()) {
                dnsList.add(address.getHostAddress());
            }
            // only the first DNS server is mapped
            for(String dns : dnsList){
                if(lanMobileMap!=null && lanMobileMap.get(dns)!=null) return lanMobileMap.get(dns);
                else return dns;
            }
        }catch(Exception e){
            // no DNS information available
        }
        return null;
    }

    /**
     * Runs on the main thread after doInBackground. On every path the listener is unregistered
     * first and the counter is reduced by the 9 added in onPreExecute. A null record skips
     * validation and storage, including the Wi-Fi record, but still broadcasts
     * NETWORK_TASK_FINISHED.
     */
    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        signalListener=null;
        QoeUtils.saveIntPref(context,"countListener",QoeUtils.getIntPref(
                context,"countListener")-9);
        CoverageData data = (CoverageData) o;
        if(data == null){
            Log.e("CoverageTask","onPostExecute: NETWORK DATA NULL");
            context.sendBroadcast(new Intent("NETWORK_TASK_FINISHED"));
            Log.e("CoverageTask","onPostExecute: NETWORK TASK FINISHED");
            return;
        }

        // checkCoverage may clear an out-of-range signal field, which the send check below relies
        // on, so it must run before that check.
        data.setErrorLog(checkCoverage(data));

        SQLiteDatabase db = null;
        try{
            QoeDatabaseHelper dbHelper = new QoeDatabaseHelper(context);
            db = dbHelper.getWritableDatabase();
            // The cellular record is stored only when the main signal value for its technology is
            // present; other labels are always sendable. The Wi-Fi record ignores this flag.
            boolean send=true;
            switch (data.getTechnology()) {
                case "2G":
                    if(data.getGsmRxLev()==null) send=false;
                    break;
                case "3G":
                    if(data.getWcdmaRscp()==null) send=false;
                    break;
                case "4G":
                    if(data.getLteRsrp()==null) send=false;
                    break;
                default:
            }
            /** ONE RECORD IS STORED IN LOCAL DATABASE EVERY coverageUpdateInterval SECONDS **/

            Cursor cursor = db.rawQuery("SELECT id, data FROM coverageData ORDER BY id DESC LIMIT 1", null);
            // Only the newest row is read, and its stored JSON is parsed back to a CoverageData to
            // get its timestamp.
            JSONArray res = QoeUtils.cursorToJson(cursor);

            Type type = new TypeToken<ArrayList<DataFromDB>>() {}.getType();
            JsonMapper mapper = new JsonMapper();
            List<DataFromDB> tempList = mapper.fromJson(res.toString(), type);
            if(tempList.size()>0){
                DataFromDB lastData = tempList.get(0);
                CoverageData coverageData = mapper.fromJson(lastData.getData(), CoverageData.class);
                // The stored timestamp text must follow this pattern, with dots between the time
                // parts; a parse failure jumps to the catch and nothing is inserted.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.ENGLISH);
                System.out.println("");
                int interval = QoeUtils.getIntPref(context,"coverageUpdateInterval");
                long now = System.currentTimeMillis();
                Date lastDataDate = format.parse(coverageData.getTimestamp());
                // The cutoff is three quarters of the configured interval before now, so an
                // interval of 60 gives 45 seconds ago; records are inserted only when the last row
                // is older than that. An interval of 0 puts the cutoff at now.
                Date supposedNextPeriod = new Date(now - (long)(interval * 0.75 * 1000));

                if(lastDataDate.before(supposedNextPeriod)) {
                    if(send) QoeDatabaseUtils.insertData(context, mapper.toJson(data), "coverageData");
                    if(wifiData != null)QoeDatabaseUtils.insertData(context, mapper.toJson(wifiData), "coverageData");
                    Log.e("CoverageTask","doInBackground: SUCCESS insert in DATABASE");
                }else Log.e("CoverageTask","onPostExecute: INTERVALLO NON TRASCORSO");


            }else{
                // An empty table accepts the new records without any interval check.
                if(send)QoeDatabaseUtils.insertData(context, mapper.toJson(data), "coverageData");
                if(wifiData != null)QoeDatabaseUtils.insertData(context, mapper.toJson(wifiData), "coverageData");
                Log.e("CoverageTask","doInBackground: SUCCESS insert in DATABASE");
            }
        }catch(Exception e){

            Log.e("CoverageTask","onPostExecute: ERROR insert in DATABASE");
            e.printStackTrace();
        }finally{
            // Closed in all cases; the inserts go through QoeDatabaseUtils with the context, not
            // through this handle.
            if(db != null) db.close();
        }
        /** NOTIFY THAT THE NETWORK TASK IS FINISHED */
        context.sendBroadcast(new Intent("NETWORK_TASK_FINISHED"));
        Log.e("CoverageTask","onPostExecute: NETWORK TASK FINISHED");


    }

    /**
     * Runs on the main thread before doInBackground. It creates the telephony handle that every
     * other method uses and registers the listener, so signal callbacks start filling the fields.
     * The counter increase of 9 is undone in onPostExecute.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        signalListener = new SignalListener();
        // Only signal-strength events have an override in SignalListener; the other events in this
        // mask reach the base class.
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SERVICE_STATE
                | PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR
                | PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR
                | PhoneStateListener.LISTEN_CELL_LOCATION
                | PhoneStateListener.LISTEN_CALL_STATE
                | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                | PhoneStateListener.LISTEN_DATA_ACTIVITY
                | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                | PhoneStateListener.LISTEN_CELL_INFO);
        QoeUtils.saveIntPref(context,"countListener",QoeUtils.getIntPref(
                context,"countListener")+9);

        // Taken from the application context; read by isWifiConnected and buildWifiData.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);


    }

    //USED FOR dbm SIGNAL
    private class SignalListener extends PhoneStateListener {

        /**
         * Stores each snapshot before updating, because both update methods read the field rather
         * than a parameter; GSM and WCDMA values are updated before LTE values.
         */
        @Override
        public void onSignalStrengthsChanged(SignalStrength ss) {
            signalStrength = ss;
            updateGsmSignal();
            updateLteSignal();
        }
    }

    /**
     * Get the Subscription ID for the Data SIM
     *
     * @return Subscription ID of the Data SIM
     */
    public int getDataSubscriptionId() {
        final SubscriptionManager subscriptionManager =
                (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // From API 24 the public default data subscription is used when it is valid; otherwise,
        // and on older versions, the getDefaultDataSubId method is called by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int id = SubscriptionManager.getDefaultDataSubscriptionId();
            if (id != SubscriptionManager.INVALID_SUBSCRIPTION_ID)
                return id;
        }
        try {
            // Class.forName with the object's own class name yields that same class, on which the
            // method is looked up.
            Class<?> clazz = Class.forName(subscriptionManager.getClass().getName());
            try {
                Method method = clazz.getMethod("getDefaultDataSubId");
                try {
                    return (int) method.invoke(subscriptionManager);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Each reflection failure is printed and ends here with the invalid id.
        return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    }

    /**
     * Maps a GSM ARFCN to a band label by fixed ranges: 60 gives GSM_900, 700 gives GSM_1800 and
     * 975 also gives GSM_900. Zero, negatives and numbers outside all ranges give null.
     */
    public static String gsmBandFor(int value) {
        if(value >= 259 && value <= 340 ) {
            return "GSM_500";
        } else if(value >= 438 && value <= 511 ) {
            return "GSM_700";
        } else if(value >= 128 && value <= 251 ) {
            return "GSM_850";
        } else if(value > 0 && value <= 124 ||
                value >= 955 && value <= 1023) {
            return "GSM_900";
        } else if(value >= 512 && value <= 885 ) {
            return "GSM_1800";
        }
        return null;
    }
    /**
     * Maps an LTE EARFCN to a band label: 1300 gives 1800+, 6300 gives 800_DD and 38000 gives
     * TD_2600. Values in gaps between ranges, such as 5000, and anything above 46589 give null.
     */
    public static String lteBandFor(int value) {
        if(value>0 && value<=599)return "2100";
        else if(value>=600 && value<=1199)return "1900 PCS";
        else if(value>=1200 && value<=1949)return "1800+";
        else if(value>=1950 && value<=2399)return "AWS-1";
        else if(value>=2400 && value<=2649)return "850";
        else if(value>=2650 && value<=2749)return "UMTS_only";
        else if(value>=2750 && value<=3449)return "2600";
        else if(value>=3450 && value<=3799)return "900";
        else if(value>=3800 && value<=4149)return "1800";
        else if(value>=4150 && value<=4749)return "AWS-1+";
        else if(value>=4750 && value<=4949)return "1500_Lower";
        else if(value>=5010 && value<=5179)return "700_a";
        else if(value>=5180 && value<=5279)return "700_c";
        else if(value>=5280 && value<=5379)return "700_PS";
        else if(value>=5730 && value<=5849)return "700_b";
        else if(value>=5850 && value<=5999)return "800_Lower";
        else if(value>=6000 && value<=6149)return "800_Upper";
        else if(value>=6150 && value<=6449)return "800_DD";
        else if(value>=6450 && value<=6599)return "1500_Upper";
        else if(value>=6600 && value<=7399)return "3500";
        else if(value>=7500 && value<=7699)return "2000_S-band";
        else if(value>=7700 && value<=8039)return "1600_L-band";
        else if(value>=8040 && value<=8689)return "1900+";
        else if(value>=8690 && value<=9039)return "850+";
        else if(value>=9040 && value<=9209)return "800_SMR";
        else if(value>=9210 && value<=9659)return "700_APT";
        else if(value>=9660 && value<=9769)return "700_d";
        else if(value>=9770 && value<=9869)return "2300_WCS";
        else if(value>=9870 && value<=9919)return "450";
        else if(value>=9920 && value<=10359)return "1500_L-band";
        else if(value>=36000 && value<=36199)return "TD_1900";
        else if(value>=36200 && value<=36349)return "TD_2000";
        else if(value>=36350 && value<=36949)return "TD_PCS Lower";
        else if(value>=36950 && value<=37549) return "TD_PCS Upper";
        else if(value>=37550 && value<=37749) return "TD_PCS Center gap";
        else if(value>=37750 && value<=38249)return "TD_2600";
        else if(value>=38250 && value<=38649)return "TD_1900+";
        else if(value>=38650 && value<=39649)return "TD_2300";
        else if(value>=39650 && value<=41589)return "TD_2500";
        else if(value>=41590 && value<=43589)return "TD_3500";
        else if(value>=43590 && value<=45589)return "TD_3700";
        else if(value>=45590 && value<=46589)return "TD_700";

        return null;
    }
    /**
     * Maps a UMTS UARFCN to a band label by ranges tested in order, so where ranges overlap the
     * earlier one wins. For example, 9600 matches TD_1900 before TD_PCS_Center_gap or TD_1900+,
     * and 10700 gives 2100. Values outside every range give null.
     */
    public static String umtsBandFor(int value) {
        if(value >= 10562 && value <= 10838) {
            return "2100";
        } else if(value >= 9662 && value <= 9938 ) {
            return "1900_PCS";
        } else if(value >= 1162 && value <= 1513 ) {
            return "1800_DCS";
        } else if(value >= 1537 && value <= 1738 ) {
            return "AWS-1";
        } else if(value >= 4357 && value <= 4458 ) {
            return "850";
        }else if(value >= 4387 && value <= 4413 ) {
            return "850_Japan";
        } else if(value >= 2237 && value <= 2563) {
            return "2600";
        } else if(value >= 2937 && value <= 3088) {
            return "900";
        } else if(value >= 9237 && value <= 9387 ) {
            return "1800_Japan";
        } else if(value >= 3112 && value <= 3388) {
            return "AWS-1+";
        } else if(value >= 3712 && value <= 3787 ) {
            return "1500_Lower";
        } else if(value >= 3842 && value <= 3903 ) {
            return "700_a";
        } else if(value >= 4017 && value <= 4043 ) {
            return "700_c";
        } else if(value >= 4117 && value <= 4143) {
            return "700_PS";
        } else if(value >= 712 && value <= 763 ) {
            return "800_Japan";
        } else if(value >= 4512 && value <= 4638 ) {
            return "800_DD";
        } else if(value >= 862 && value <= 912) {
            return "1500_Upper";
        } else if(value >= 4662 && value <= 5038 ) {
            return "3500";
        } else if(value >= 5112 && value <= 5413 ) {
            return "1900+";
        } else if(value >= 5762 && value <= 5913 ) {
            return "850+";
        } else if(value >= 6617 && value <= 6813) {
            return "1500_L-band";
        } else if(value >= 9500 && value <= 9600) {
            return "TD_1900";
        } else if(value >= 10050 && value <= 10125 ) {
            return "TD_2000";
        } else if(value >= 9250 && value <= 9550 ) {
            return "TD_PCS_Lower";
        } else if(value >= 9650 && value <= 9950 ) {
            return "TD_PCS_Upper";
        } else if(value >= 9550 && value <= 9650 ) {
            return "TD_PCS_Center_gap";
        } else if(value >= 12850 && value <= 13100) {
            return "TD_2600";
        } else if(value >= 9400 && value <= 9600 ) {
            return "TD_1900+";
        } else if(value >= 11500 && value <= 12000) {
            return "TD_2300";
        }

        return null;
    }

    /**
     * Turns the current network type into a display name; unknown or unlisted types give the text
     * NULL, not a null reference.
     */
    public static String networkTypeName(TelephonyManager telephonyMgr) {
        switch (telephonyMgr.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "eHRPD";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "Ev-DO rev. 0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "Ev-DO rev. A";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "Ev-DO rev. B";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDen";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "NR";
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "GSM";
            default:
                return "NULL";
        }
    }

    /** Maps the current network type to 2G, 3G or 4G */
    private String getTechnology() {
        // Every type not listed, including GPRS, EDGE, GSM, NR and the unknown type, falls to the
        // 2G default; the CDMA-family types are grouped with UMTS as 3G.
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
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
     * Converts a Wi-Fi centre frequency in MHz to its channel number by exact match, so 2412 gives
     * 1 and 5180 gives 36; any frequency not listed exactly gives n/a.
     */
    private static String channelFromFrequency(int frequency) {
        String channel;
        //2.4 Ghz Channels  802.11 b/g  ------------------------------------
        if(frequency==2412)channel="1";
        else if(frequency==2417)channel="2";
        else if(frequency==2422)channel="3";
        else if(frequency==2427)channel="4";
        else if(frequency==2432)channel="5";
        else if(frequency==2437)channel="6";
        else if(frequency==2442)channel="7";
        else if(frequency==2447)channel="8";
        else if(frequency==2452)channel="9";
        else if(frequency==2457)channel="10";
        else if(frequency==2462)channel="11";
        else if(frequency==2467)channel="12";
        else if(frequency==2472)channel="13";
        else if(frequency==2484)channel="14";

        //5 Ghz channels ---------------------------------------
        else if(frequency==5035)channel="7";
        else if(frequency==5040)channel="8";
        else if(frequency==5045)channel="9";
        else if(frequency==5055)channel="11";
        else if(frequency==5060)channel="12";
        else if(frequency==5080)channel="16";
        else if(frequency==5170)channel="34";
        else if(frequency==5180)channel="36";
        else if(frequency==5190)channel="38";
        else if(frequency==5200)channel="40";
        else if(frequency==5210)channel="42";
        else if(frequency==5220)channel="44";
        else if(frequency==5230)channel="46";
        else if(frequency==5240)channel="48";
        else if(frequency==5250)channel="50";
        else if(frequency==5260)channel="52";
        else if(frequency==5270)channel="54";
        else if(frequency==5280)channel="56";
        else if(frequency==5290)channel="58";
        else if(frequency==5300)channel="60";
        else if(frequency==5310)channel="62";
        else if(frequency==5320)channel="64";
        else if(frequency==5500)channel="100";
        else if(frequency==5510)channel="102";
        else if(frequency==5520)channel="104";
        else if(frequency==5530)channel="106";
        else if(frequency==5540)channel="108";
        else if(frequency==5550)channel="110";
        else if(frequency==5560)channel="112";
        else if(frequency==5570)channel="114";
        else if(frequency==5580)channel="116";
        else if(frequency==5590)channel="118";
        else if(frequency==5600)channel="120";
        else if(frequency==5610)channel="122";
        else if(frequency==5620)channel="124";
        else if(frequency==5630)channel="126";
        else if(frequency==5640)channel="128";
        else if(frequency==5660)channel="132";
        else if(frequency==5670)channel="134";
        else if(frequency==5680)channel="136";
        else if(frequency==5690)channel="138";
        else if(frequency==5700)channel="140";
        else if(frequency==5710)channel="142";
        else if(frequency==5720)channel="144";

        else if(frequency==5745)channel="149";
        else if(frequency==5755)channel="151";
        else if(frequency==5765)channel="153";
        else if(frequency==5775)channel="155";
        else if(frequency==5785)channel="157";
        else if(frequency==5795)channel="159";
        else if(frequency==5805)channel="161";
        else if(frequency==5825)channel="165";
        //4.9 Ghz band -----------------------------------------------------
        else if(frequency==4915)channel="183";
        else if(frequency==4920)channel="184";
        else if(frequency==4925)channel="185";
        else if(frequency==4935)channel="187";
        else if(frequency==4940)channel="188";
        else if(frequency==4945)channel="189";
        else if(frequency==4960)channel="192";
        else if(frequency==4980)channel="196";
        else {
            channel="n/a";
        }
        return channel;
    }

    /**
     * Maps the scan's channel-width code to MHz as text: 0 gives 20, 1 gives 40, 2 gives 80 and 3
     * gives 160. Any other code, including the 99 used below API 23, gives null.
     */
    private String bandwidthFor(int channelWidth) {
        switch (channelWidth) {
            case 0:
                return "20";
            case 1:
                return "40";
            case 2:
                return "80";
            case 3:
                return "160";
            default:
                return null;
        }
    }
}
