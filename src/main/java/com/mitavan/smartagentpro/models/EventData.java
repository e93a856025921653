/*
 * Assembles one event record from stored preferences, the device's network state, a position fix,
 * the preferred APN row and a remote header-echo response, and exposes each value through plain
 * getters and setters. Every field is a string except the integer id. createEventDataNoID fills
 * the record in a fixed sequence. The APN lookup and the header fetch each sit in their own try
 * block, so a failure in either leaves only that block's fields null and the record is still
 * returned.
 */
package com.mitavan.smartagentpro.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.settings.AppUtils;
import app.settings.HttpUtil;

import com.google.gson.reflect.TypeToken;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.services.NetworkMonitor;

import java.net.URL;
import java.util.Map;
import java.util.TimeZone;

import json.JsonMapper;

public class EventData {
	
	/**
	 * Not assigned by createEventDataNoID, so it stays 0 until setId is called.
	 */
	private int id;
	private String idLicense;
	private String idAccount;
	private String idClient;
	private String idDevice;
	private String timestamp;
	private String timezone;
	private String latitude;
	private String longitude;
	private String speed;
	/**
	 * Not filled by the factory, which copies latitude, longitude, speed and accuracy from the
	 * position but not altitude.
	 */
	private String altitude;
	private String accuracy;
	private String name;
	/**
	 * Not filled by the factory; only result is set there, always to COMPLETED.
	 */
	private String resultCause;
	private String result;
	private String idScriptHistory;
	/**
	 * Holds String.valueOf of a boolean, so "true" or "false" when the factory sets it;
	 * ethernetConnected has the same form.
	 */
	private String wifiConnected;
	private String ethernetConnected;
	private String appVersionName;
	private String simOperatorName;
	private String IMSI;
	private String userNote;
	private String lanMobile;
	private String NW_NAS_ID;
	private String deviceIpAddress;
	private String apn;
	/**
	 * Raw body of the header-echo fetch, kept even when parsing it into NW_NAS_ID and
	 * deviceIpAddress fails.
	 */
	private String enrichedHeaders;

	/**
	 * Builds a record with no id. Context and positionData are used outside any try block, so a
	 * null for either throws before anything is returned. The method returns only after the header
	 * fetch at the end has completed or failed.
	 */
	public static EventData createEventDataNoID(Context context, String _eventName, PositionData positionData, 
			String _timestampString, String userNote, boolean isWifiConnected) {
		EventData eventData = new EventData();
		eventData.setIdLicense(AppUtils.getPrefString(context, "ID_LICENSE"));
		eventData.setIdAccount(AppUtils.getPrefString(context, "ID_ACCOUNT"));
		eventData.setIdClient(AppUtils.getPrefString(context, "idClient"));
		eventData.setIdDevice(AppUtils.getPrefString(context, "ID_DEVICE"));
		eventData.setTimestamp(_timestampString);
		// Records the device's default zone ID at creation time; the caller's timestamp string is
		// stored as given, without parsing.
		eventData.setTimezone(TimeZone.getDefault().getID());
		eventData.setName(_eventName);
		eventData.setResult("COMPLETED");
		eventData.setWifiConnected(String.valueOf(isWifiConnected));
		eventData.setEthernetConnected(String.valueOf(NetworkMonitor.isEthernetConnected()));
		eventData.setSimOperatorName(NetworkMonitor.getSimNetworkName());
		eventData.setIdScriptHistory(AppUtils.getPrefString(context, "id_script_history"));
		// The version label is the app name resource plus a literal suffix, so changing the
		// version means editing this line.
		eventData.setAppVersionName(context.getString(R.string.app_name) + " 10.7.0  (315)");
		eventData.setIMSI(NetworkMonitor.getImsi());
		eventData.setLatitude(positionData.getLatitude());
		eventData.setLongitude(positionData.getLongitude());
		eventData.setSpeed(positionData.getSpeed());
		eventData.setAccuracy(positionData.getAccuracy());
		// An explicit note wins; otherwise fall back to the stored event note
		if(userNote != null) {
			if(!AppUtils.isBlank(userNote)) {
				eventData.setUserNote(userNote);
			}
		} else {
			if(!AppUtils.isBlank(AppUtils.getPrefString(context, "event_note"))) {
				eventData.setUserNote(AppUtils.getPrefString(context, "event_note"));
			}
		}
		eventData.setLanMobile(NetworkMonitor.getLanMobile());
		Cursor c = null;
		try {
			// Any exception in this block, including a null cursor or an empty result that makes
			// getString throw, is swallowed and leaves apn null.
			c = context.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"),
					null, null, null, null);
			c.moveToFirst();
			eventData.setApn(c.getString(c.getColumnIndex("apn")));
		} catch (Exception e) {
		} finally {
			// Closing in finally releases the cursor even when reading the column throws.
			if (c != null) {
				c.close();
			}
		}
		try {
			// The server echoes the request headers as a JSON object
			String enrichedHeaders = HttpUtil.fetchUrlBody(new URL("http://headers.example/api/headerInfo.php"));
			// The raw body is stored before parsing, so it survives a JSON error that aborts the
			// lines below.
			eventData.setEnrichedHeaders(enrichedHeaders);
			JsonMapper jsonMapper = new JsonMapper();
			// Parses the body as a flat string-to-string map using a Gson TypeToken. A body that
			// is not such an object throws, and both header lookups below are skipped.
			Map<String, String> headerMap = jsonMapper.fromJson(enrichedHeaders,
					new TypeToken<Map<String, String>>() {}.getType());
			// Keys are matched exactly as written, so a header echoed with different
			// capitalisation yields null.
			eventData.setNW_NAS_ID(headerMap.get("NW-NAS-ID"));
			eventData.setDeviceIpAddress(headerMap.get("Remote_Addr"));
		} catch (Exception e) {
			// The failure is only printed; the record is still returned with whatever header
			// fields were set before it.
			e.printStackTrace();
		}
		return eventData;
	}

	/**
	 * Leaves every field at its default, for callers that fill the record through setters.
	 */
	public EventData() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIdLicense() {
		return idLicense;
	}

	public void setIdLicense(String idLicense) {
		this.idLicense = idLicense;
	}

	public String getIdAccount() {
		return idAccount;
	}
	public void setIdAccount(String idAccount) {
		this.idAccount = idAccount;
	}
	public String getIdClient() {
		return idClient;
	}
	public void setIdClient(String idClient) {
		this.idClient = idClient;
	}
	public String getIdDevice() {
		return idDevice;
	}
	public void setIdDevice(String idDevice) {
		this.idDevice = idDevice;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getTimezone() {
		return timezone;
	}
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getSpeed() {
		return speed;
	}
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	public String getAltitude() {
		return altitude;
	}
	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}
	public String getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getResultCause() {
		return resultCause;
	}
	public void setResultCause(String resultCause) {
		this.resultCause = resultCause;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getIdScriptHistory() {
		return idScriptHistory;
	}
	public void setIdScriptHistory(String idScriptHistory) {
		this.idScriptHistory = idScriptHistory;
	}
	public String getWifiConnected() {
		return wifiConnected;
	}
	public void setWifiConnected(String wifiConnected) {
		this.wifiConnected = wifiConnected;
	}
	public String getEthernetConnected() {
		return ethernetConnected;
	}
	public void setEthernetConnected(String ethernetConnected) {
		this.ethernetConnected = ethernetConnected;
	}
	public String getAppVersionName() {
		return appVersionName;
	}
	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}
	public String getSimOperatorName() {
		return simOperatorName;
	}
	public void setSimOperatorName(String simOperatorName) {
		this.simOperatorName = simOperatorName;
	}
	public String getIMSI() {
		return IMSI;
	}
	public void setIMSI(String IMSI) {
		this.IMSI = IMSI;
	}
	public String getUserNote() {
		return userNote;
	}
	public void setUserNote(String userNote) {
		this.userNote = userNote;
	}
	public String getLanMobile() {
		return lanMobile;
	}
	public void setLanMobile(String lanMobile) {
		this.lanMobile = lanMobile;
	}
	public String getNW_NAS_ID() {
		return NW_NAS_ID;
	}
	public void setNW_NAS_ID(String NW_NAS_ID) {
		this.NW_NAS_ID = NW_NAS_ID;
	}
	public String getDeviceIpAddress() {
		return deviceIpAddress;
	}
	public void setDeviceIpAddress(String deviceIpAddress) {
		this.deviceIpAddress = deviceIpAddress;
	}
	public String getApn() {
		return apn;
	}
	public void setApn(String apn) {
		this.apn = apn;
	}
	public String getEnrichedHeaders() {
		return enrichedHeaders;
	}
	public void setEnrichedHeaders(String enrichedHeaders) {
		this.enrichedHeaders = enrichedHeaders;
	}
}
