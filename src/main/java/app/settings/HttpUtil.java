/*
 * Sends HTTP requests for the app and returns what the server answered. Each form poster builds a
 * form-style body, writes it with a fixed length on a new HttpURLConnection, reads the reply
 * through readResponseBody and returns a map holding 'codeResponse' and 'bodyResponse'. The
 * test-data posters serialize model objects with JsonMapper and pick an 'action' from the test
 * object's simple class name. They also store a 'missedEvent' body and the target URL so a caller
 * can resend later. The static logEnabled flag gates some of the logging, while the test-data
 * posters log regardless.
 */
package app.settings;

import android.util.Log;

import com.mitavan.smartagentpro.models.EventData;
import com.mitavan.smartagentpro.models.NetworkData;
import com.mitavan.smartagentpro.models.NetworkUsageData;
import com.mitavan.smartagentpro.models.WifiData;
import com.mitavan.smartagentpro.models.WindowSizeGraphContainer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import streams.StreamReader;
import json.JsonMapper;

public class HttpUtil {

    /**
     * Shared by every call. No code in this class assigns it, so the gated request and reply logs,
     * which include full bodies, are always written.
     */
    private static boolean logEnabled = true;

    public HttpUtil() {
    }

    /**
     * Removes at most one leading space: ' ok' becomes 'ok', and '  ok' becomes ' ok'. A null
     * argument throws inside the try, the stack trace is printed and null is returned.
     */
    public static String stripLeadingSpace(String result) {
        try {
            if (result.startsWith(" ")) result = result.substring(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Percent-encodes a value for a form body as UTF-8, where a space becomes '+' and '+' becomes
     * '%2B'. Every Java platform must support UTF-8, so the checked exception is rethrown
     * unchecked instead of being declared.
     */
    private static String formEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Performs a GET and returns the body read by StreamReader.readAll, logging it at info level.
     * connect() opens the connection explicitly, though getInputStream would also open it.
     */
    public static String fetchUrlBody(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setRequestMethod("GET");

        conn.setDoInput(true);

        conn.connect();
        InputStream resultStream = conn.getInputStream();

        String result = StreamReader.readAll(resultStream);
        Log.i("HttpUtil", "getUrl: " + result);
        return result;
    }

    /**
     * Posts jsonData as given under a form-encoded Content-Type, so the caller must supply text
     * the server can parse in that format. Returns the status code and the reply with one leading
     * space removed. A non-200 status throws IOException after the map was filled, so the caller
     * gets the exception instead of the map.
     */
    public static Map<String, String> postBody(String rawUrl, String jsonData) throws IOException {
        Map<String, String> resultMap = new HashMap<>();
        URL url;
        try {
            url = new URL(rawUrl);
        } catch (MalformedURLException mue) {
            throw new IllegalArgumentException("invalid url: " + rawUrl);
        }

        if (logEnabled) {
            Log.e("HttpUtil", "Posting to " + url);
            Log.e("HttpUtil", "Post BODY : " + jsonData);
        }

        // Computed before the connection opens because fixed-length streaming needs the byte
        // count, not the char count. With the platform default charset (UTF-8 on Android), 'é' is
        // one char but two bytes.
        byte[] bodyBytes = jsonData.getBytes();

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Declares Content-Length and streams the body without buffering it all. Writing a
            // different number of bytes than declared makes the write or close fail.
            conn.setFixedLengthStreamingMode(bodyBytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            OutputStream out = conn.getOutputStream();
            out.write(bodyBytes);
            // Closing the stream completes the request body, and the response is read only after
            // that.
            out.close();

            // For error statuses HttpURLConnection throws from getInputStream, so those surface
            // here as an IOException before anything is put in the map. The status check below
            // then covers other non-200 codes such as 201 or 204.
            String bodyResponse = stripLeadingSpace(readResponseBody(conn));
            resultMap.put("codeResponse", String.valueOf(conn.getResponseCode()));
            resultMap.put("bodyResponse", bodyResponse);
            if (logEnabled) {
                Log.i("HttpUtil", "codeResponse =" + conn.getResponseCode());
                Log.i("HttpUtil", "bodyResponse =" + bodyResponse);
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // Runs on success and failure alike, so the connection is released even when the
            // status check throws.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resultMap;
    }

    /**
     * Joins the entries as key=value pairs separated by '&' and posts them. Keys and values are
     * written without encoding, so text containing '&', '=' or '+' must be encoded by the caller.
     * For example, {action=list, id=5} gives 'action=list&id=5', in the map's iteration order. An
     * empty map sends an empty body of length 0.
     */
    public static Map<String, String> postFormParams(String rawUrl, Map<String, String> formParams) throws IOException {
        Map<String, String> resultMap = new HashMap<>();
        URL url;
        try {
            url = new URL(rawUrl);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + rawUrl);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = formParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
            // Adding '&' only when another entry follows keeps a trailing separator out of the
            // body.
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();

        if (logEnabled) {
            Log.v("HttpUtil", "Posting '" + body + "' to " + url);
        }

        byte[] bodyBytes = body.getBytes();

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(bodyBytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            OutputStream out = conn.getOutputStream();
            out.write(bodyBytes);
            out.close();

            // handle the response
            String bodyResponse = stripLeadingSpace(readResponseBody(conn));
            resultMap.put("codeResponse", String.valueOf(conn.getResponseCode()));
            resultMap.put("bodyResponse", bodyResponse);
            if (logEnabled) {
                // The 'action' entry is logged so that replies from different server actions can
                // be told apart. It logs as null when the map has no such key.
                Log.i("HttpUtil", "ACTION: " + formParams.get("action") + " - codeResponse =" + conn.getResponseCode());
                Log.i("HttpUtil", "ACTION: " + formParams.get("action") + " - bodyResponse =" + bodyResponse);
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resultMap;
    }

    /**
     * Same request and result as postFormParams, under the shorter name some callers use.
     */
    public static Map<String, String> post(String rawUrl, Map<String, String> formParams) throws IOException {
        return postFormParams(rawUrl, formParams);
    }

    /**
     * Builds and posts one test result with its context and does not throw IOException: a network
     * failure is printed and the map is still returned. The map always holds 'missedEvent' and
     * 'phpFile', while 'codeResponse' and 'bodyResponse' appear only if the reply was read. Any
     * status is accepted and the reply is not trimmed. The caller's eventData is left with its
     * result cause set to 'Resent'.
     */
    public static Map<String, String> postTestData(String rawUrl, EventData eventData, Object testData, List<NetworkData> networkDataList, List<WifiData> wifiDataList, WindowSizeGraphContainer windowSizeGraphContainer, String uniqueTestID) {
        Map<String, String> resultMap = new HashMap<>();
        URL url;
        try {
            url = new URL(rawUrl);
        } catch (MalformedURLException mue) {
            throw new IllegalArgumentException("invalid url: " + rawUrl);
        }
        JsonMapper jsonMapper = new JsonMapper();

        // The literal 'action' stays as the value when the simple class name matches no case, for
        // instance for a subclass with another name. A null testData throws from getClass.
        String action = "action";
        switch (testData.getClass().getSimpleName()) {
            case "CallTestData":
                action = "insertCallTest";
                break;
            case "WhatsAppTestData":
                action = "insertWhatsAppTest";
                break;
            case "SpeedTestData":
                action = "insertSpeedTest";
                break;
            case "YoutubeTestData":
                action = "insertYoutubeTest";
                break;
            case "InstagramTestData":
                action = "insertInstagramTest";
                break;
            case "SpotifyTestData":
                action = "insertSpotifyTest";
                break;
            case "FacebookTestData":
                action = "insertFacebookTest";
                break;
            case "ConnectivityTestData":
                action = "insertConnectivityTest";
                break;
            case "LatencyTestData":
                action = "insertLatencyTest";
                break;
            case "IdleTestData":
                action = "insertIdleTest";
                break;
            case "BrowsingTestData":
                action = "insertBrowsingTest";
                break;
            case "FileTransferTestData":
                action = "insertFileTransferTest";
                break;

        }
        String json_EventData = jsonMapper.toJson(eventData);
        String json_TestData = jsonMapper.toJson(testData);
        String json_NetworkDataList = jsonMapper.toJson(networkDataList);
        String json_WifiDataList = jsonMapper.toJson(wifiDataList);

        // In form encoding '+' decodes to a space, so these two lists get it escaped. Event
        // and test JSON are form-encoded in full when the body is built.
        json_NetworkDataList = json_NetworkDataList.replaceAll("\\+", "%2B");
        json_WifiDataList = json_WifiDataList.replaceAll("\\+", "%2B");

        // Sizes are divided by 1048576 (2^20) to log megabytes with three decimals, so 524288
        // bytes logs as 0.500 MB. These are sizes of the unencoded JSON, and the event and test
        // parts grow once formEncode runs.
        Log.i("HttpUtil", "postJsonTestAndNetworkData: EVENT DATA SIZE  = " + json_EventData.getBytes().length + " BYTES ; " + String.format("%.3f", json_EventData.getBytes().length / 1048576.0) + " MB");
        Log.w("HttpUtil", "postJsonTestAndNetworkData: TEST DATA SIZE  = " + json_TestData.getBytes().length + " BYTES ; " + String.format("%.3f", json_TestData.getBytes().length / 1048576.0) + " MB");
        Log.i("HttpUtil", "postJsonTestAndNetworkData: NETWORK DATA SIZE  = " + json_NetworkDataList.getBytes().length + " BYTES ; " + String.format("%.3f", json_NetworkDataList.getBytes().length / 1048576.0) + " MB");
        Log.w("HttpUtil", "postJsonTestAndNetworkData: WIFI DATA SIZE  = " + json_WifiDataList.getBytes().length + " BYTES ; " + String.format("%.3f", json_WifiDataList.getBytes().length / 1048576.0) + " MB");

        // Event and test JSON go through formEncode in full. The network and Wi-Fi JSON carry only
        // the '+' escape, and the graph JSON carries none.
        String postParams = "action=" + action + "&eventData=" + formEncode(json_EventData) + "&testData=" + formEncode(json_TestData);

        // A null or empty list leaves its parameter out entirely instead of sending an empty
        // array.
        if (networkDataList != null && networkDataList.size() > 0) {
            postParams += "&networkData=" + json_NetworkDataList;
        }
        if (wifiDataList != null && wifiDataList.size() > 0) {
            postParams += "&wifiData=" + json_WifiDataList;
        }
        // TCP graph data goes only into the live body; the resend body built below omits it.
        if (windowSizeGraphContainer != null) {
            String json_TcpGraphData = jsonMapper.toJson(windowSizeGraphContainer);
            postParams += "&tcpGraphData=" + json_TcpGraphData;
            Log.i("HttpUtil", "postJsonTestAndNetworkData: TCP WINDOW DATA SIZE  = " + json_TcpGraphData.getBytes().length + " BYTES ; " + String.format("%.3f", json_TcpGraphData.getBytes().length / 1048576.0) + " MB");
        }
        Log.e("HttpUtil", "postJsonTestAndNetworkData: TOTAL POST SIZE  = " + postParams.getBytes().length + " BYTES ; " + String.format("%.3f", postParams.getBytes().length / 1048576.0) + " MB");

        //MISSED EVENT
        eventData.setResultCause("Resent");
        // The cause is changed only after postParams was built, so the live request carries the
        // original cause and the stored resend body carries 'Resent'. The change is made on the
        // caller's object and is not undone.
        String json_EventDataMissed = jsonMapper.toJson(eventData);
        String postParamsMissed = "action=" + action + "&eventData=" + formEncode(json_EventDataMissed) + "&testData=" + formEncode(json_TestData);

        if (networkDataList != null && networkDataList.size() > 0) {
            postParamsMissed += "&networkData=" + json_NetworkDataList;
        }
        if (wifiDataList != null && wifiDataList.size() > 0) {
            postParamsMissed += "&wifiData=" + json_WifiDataList;
        }
        // Stored before sending, so a caller can post this body to 'phpFile' again whether or not
        // the post below succeeds.
        resultMap.put("missedEvent", postParamsMissed);
        resultMap.put("phpFile", rawUrl);

        Log.d("INVIO_AL_SERVER", "eventData=" + json_EventData);
        Log.i("HttpUtil", "Posting to: " + url + " \nJSON:" + postParams);

        byte[] bodyBytes = postParams.getBytes();

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(bodyBytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            OutputStream out = conn.getOutputStream();
            out.write(bodyBytes);
            out.close();

            // handle the response
            String bodyResponse = readResponseBody(conn);
            // Filled only when readResponseBody returned. An exception from the request leaves
            // only the resend entries in the map.
            resultMap.put("codeResponse", String.valueOf(conn.getResponseCode()));
            resultMap.put("bodyResponse", bodyResponse);
            Log.i("HttpUtil", "codeResponse:" + conn.getResponseCode());
            Log.i("HttpUtil", "bodyResponse:" + bodyResponse);
        } catch (IOException e) {
            // The failure stops here, and callers can detect it by the missing 'codeResponse' key.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return resultMap;
    }

    /**
     * Works like postTestData with two differences: CapacityTestData maps to its own action, and a
     * non-null usage list is added to the live body as 'networkUsageGraphData'. Like the TCP graph
     * data, the usage data is left out of the resend body. Only null is checked, so an empty usage
     * list is still sent, unlike the network and Wi-Fi lists.
     */
    public static Map<String, String> postTestDataWithUsage(String rawUrl, EventData eventData, Object testData, List<NetworkData> networkDataList, List<WifiData> wifiDataList, WindowSizeGraphContainer windowSizeGraphContainer, String uniqueTestID, List <NetworkUsageData> networkUsageDataList) {
        Map<String, String> resultMap = new HashMap<>();
        URL url;
        try {
            url = new URL(rawUrl);
        } catch (MalformedURLException mue) {
            throw new IllegalArgumentException("invalid url: " + rawUrl);
        }
        JsonMapper jsonMapper = new JsonMapper();

        String action = "action";
        switch (testData.getClass().getSimpleName()) {
            case "CallTestData":
                action = "insertCallTest";
                break;
            case "WhatsAppTestData":
                action = "insertWhatsAppTest";
                break;
            case "SpeedTestData":
                action = "insertSpeedTest";
                break;
            case "YoutubeTestData":
                action = "insertYoutubeTest";
                break;
            case "InstagramTestData":
                action = "insertInstagramTest";
                break;
            case "SpotifyTestData":
                action = "insertSpotifyTest";
                break;
            case "FacebookTestData":
                action = "insertFacebookTest";
                break;
            case "ConnectivityTestData":
                action = "insertConnectivityTest";
                break;
            case "LatencyTestData":
                action = "insertLatencyTest";
                break;
            case "IdleTestData":
                action = "insertIdleTest";
                break;
            case "BrowsingTestData":
                action = "insertBrowsingTest";
                break;
            case "FileTransferTestData":
                action = "insertFileTransferTest";
                break;
            case "CapacityTestData":
                action = "insertCapacityTest";
                break;

        }
        String json_EventData = jsonMapper.toJson(eventData);
        String json_TestData = jsonMapper.toJson(testData);
        String json_NetworkDataList = jsonMapper.toJson(networkDataList);
        String json_WifiDataList = jsonMapper.toJson(wifiDataList);

        json_NetworkDataList = json_NetworkDataList.replaceAll("\\+", "%2B");
        json_WifiDataList = json_WifiDataList.replaceAll("\\+", "%2B");

        Log.i("HttpUtil", "postJsonTestAndNetworkData: EVENT DATA SIZE  = " + json_EventData.getBytes().length + " BYTES ; " + String.format("%.3f", json_EventData.getBytes().length / 1048576.0) + " MB");
        Log.w("HttpUtil", "postJsonTestAndNetworkData: TEST DATA SIZE  = " + json_TestData.getBytes().length + " BYTES ; " + String.format("%.3f", json_TestData.getBytes().length / 1048576.0) + " MB");
        Log.i("HttpUtil", "postJsonTestAndNetworkData: NETWORK DATA SIZE  = " + json_NetworkDataList.getBytes().length + " BYTES ; " + String.format("%.3f", json_NetworkDataList.getBytes().length / 1048576.0) + " MB");
        Log.w("HttpUtil", "postJsonTestAndNetworkData: WIFI DATA SIZE  = " + json_WifiDataList.getBytes().length + " BYTES ; " + String.format("%.3f", json_WifiDataList.getBytes().length / 1048576.0) + " MB");

        String postParams = "action=" + action + "&eventData=" + formEncode(json_EventData) + "&testData=" + formEncode(json_TestData);

        if (networkDataList != null && networkDataList.size() > 0) {
            postParams += "&networkData=" + json_NetworkDataList;
        }
        if (wifiDataList != null && wifiDataList.size() > 0) {
            postParams += "&wifiData=" + json_WifiDataList;
        }
        if (windowSizeGraphContainer != null) {
            String json_TcpGraphData = jsonMapper.toJson(windowSizeGraphContainer);
            postParams += "&tcpGraphData=" + json_TcpGraphData;
            Log.i("HttpUtil", "postJsonTestAndNetworkData: TCP WINDOW DATA SIZE  = " + json_TcpGraphData.getBytes().length + " BYTES ; " + String.format("%.3f", json_TcpGraphData.getBytes().length / 1048576.0) + " MB");
        }
        if (networkUsageDataList != null) {
            String json_UsageGraphData = jsonMapper.toJson(networkUsageDataList);
            postParams += "&networkUsageGraphData=" + json_UsageGraphData;
            Log.i("HttpUtil", "postJsonTestAndNetworkData: NETWORK USAGE DATA SIZE  = " + json_UsageGraphData.getBytes().length + " BYTES ; " + String.format("%.3f", json_UsageGraphData.getBytes().length / 1048576.0) + " MB");
        }
        Log.e("HttpUtil", "postJsonTestAndNetworkData: TOTAL POST SIZE  = " + postParams.getBytes().length + " BYTES ; " + String.format("%.3f", postParams.getBytes().length / 1048576.0) + " MB");

        //MISSED EVENT
        eventData.setResultCause("Resent");
        String json_EventDataMissed = jsonMapper.toJson(eventData);
        String postParamsMissed = "action=" + action + "&eventData=" + formEncode(json_EventDataMissed) + "&testData=" + formEncode(json_TestData);

        if (networkDataList != null && networkDataList.size() > 0) {
            postParamsMissed += "&networkData=" + json_NetworkDataList;
        }
        if (wifiDataList != null && wifiDataList.size() > 0) {
            postParamsMissed += "&wifiData=" + json_WifiDataList;
        }
        resultMap.put("missedEvent", postParamsMissed);
        resultMap.put("phpFile", rawUrl);

        Log.d("INVIO_AL_SERVER", "eventData=" + json_EventData);
        Log.i("HttpUtil", "Posting to: " + url + " \nJSON:" + postParams);

        byte[] bodyBytes = postParams.getBytes();

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(bodyBytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            OutputStream out = conn.getOutputStream();
            out.write(bodyBytes);
            out.close();

            // handle the response
            String bodyResponse = readResponseBody(conn);
            resultMap.put("codeResponse", String.valueOf(conn.getResponseCode()));
            resultMap.put("bodyResponse", bodyResponse);
            Log.i("HttpUtil", "codeResponse:" + conn.getResponseCode());
            Log.i("HttpUtil", "bodyResponse:" + bodyResponse);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return resultMap;
    }

    /**
     * Times a small POST with the literal body 'null'. The clock starts before the connection
     * opens and stops once the body is written and the stream closed, so the result covers
     * connecting and sending but not reading the reply. Connect and read timeouts are set to 1000
     * ms. An I/O error propagates as IOException after the connection is disconnected.
     */
    public static int measureRoundTripMillis(String rawUrl) throws IOException {
        // let's do a simple post here.

        Map<String, String> formParams = new HashMap<>();

        URL url;
        try {
            url = new URL(rawUrl);
        } catch (MalformedURLException mue) {
            throw new IllegalArgumentException("invalid url: " + rawUrl);
        }

        String body = "null";

        if (logEnabled) {
            Log.v("HttpUtil", "Posting to: '" + url + "' ; body: " + body);
        }

        byte[] bodyBytes = body.getBytes();

        HttpURLConnection conn = null;
        long pre = 0;
        long pos = 0;
        try {
            pre = System.currentTimeMillis();
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(bodyBytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(1000);

            OutputStream out = conn.getOutputStream();
            out.write(bodyBytes);
            out.close();

            // The returned value is measured from the same start with a later clock read, so it is
            // at least this logged duration.
            long duration = (System.currentTimeMillis() - pre);
            Log.w("HttpUtil", "post: loadNext: 3 RTT = " + duration + " ms");
            pos = System.currentTimeMillis();

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Reached only when the attempt did not throw. The difference is non-negative unless the
        // system clock is adjusted during the call.
        return (int) (pos - pre);
    }

    /**
     * Posts form parameters plus an optional 'attachments' JSON array, then turns every '+' in the
     * assembled body into '%2B', including any '+' in parameter values. With an empty map and
     * attachments, the body begins with '&', as in '&attachments=[...]'. Result and failure
     * handling match postFormParams.
     */
    public static Map<String, String> postFormWithAttachments(String rawUrl, Map<String, String> formParams, JSONArray jsonAttachments) throws IOException {
        Map<String, String> resultMap = new HashMap<>();
        URL url;
        try {
            url = new URL(rawUrl);
        } catch (MalformedURLException mue) {
            throw new IllegalArgumentException("invalid url: " + rawUrl);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = formParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        if (jsonAttachments != null) {
            bodyBuilder.append('&').append("attachments").append('=').append(jsonAttachments.toString());
        }
        String body = bodyBuilder.toString();
        // The escape runs on the whole body, so a value the caller already form-encoded with '+'
        // for spaces reaches the server as a literal '+', not a space.
        body = body.replaceAll("\\+", "%2B");

        if (logEnabled) {
            Log.v("HttpUtil", "Posting '" + body + "' to " + url);
        }

        byte[] bodyBytes = body.getBytes();

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(bodyBytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            OutputStream out = conn.getOutputStream();
            out.write(bodyBytes);
            out.close();

            // handle the response
            String bodyResponse = stripLeadingSpace(readResponseBody(conn));
            resultMap.put("codeResponse", String.valueOf(conn.getResponseCode()));
            resultMap.put("bodyResponse", bodyResponse);
            if (logEnabled) {
                Log.i("HttpUtil", "codeResponse =" + conn.getResponseCode());
                Log.i("HttpUtil", "bodyResponse =" + bodyResponse);
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return resultMap;
    }

    /**
     * Reads the whole reply line by line and joins the lines without separators, so lines 'a' and
     * 'b' come back as 'ab'. Bytes are decoded with the platform default charset. For error
     * statuses getInputStream throws, so no error body is read here.
     */
    public static String readResponseBody(HttpURLConnection conn) throws IOException {
        StringBuffer sb = new StringBuffer();
        InputStream is = new BufferedInputStream(conn.getInputStream());
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String inputLine = "";
        while ((inputLine = br.readLine()) != null) {
            sb.append(inputLine);
        }
        String response = sb.toString();
        // Closing the buffered stream releases the connection's input. The readers wrap this same
        // stream, so they need no separate close.
        is.close();
        return response;
    }


}
