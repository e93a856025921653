/*
 * Stands in for the client server, the one the preference url_server_client names:
 * {url_server_client}mobile/interface.php, mobile/QoeEventDrivenInterface.php and mobile/_3GSOInterface.php
 * ({url_server_client}/speedTest/upload.php is read and counted by SpeedTestServer). It commands the
 * devices, so it is a plain stand-in: it accepts each action the app sends, keeps every request, keeps
 * what the insert actions post, and answers each read in the shape the app's model classes parse, built
 * from what it holds:
 * - insert{Call,WhatsApp,Speed,Youtube,Instagram,Spotify,Facebook,Connectivity,Latency,Idle,Browsing,
 *   FileTransfer,Capacity}Test keep the test under a new idEvent; getAllTestInfo, getConnectivityTestInfo,
 *   getIdleTestInfo and getNetworkUsageGraphForMobile return them. A speed test run on a 3G or 4G/5G
 *   cell (not Wi-Fi) is answered with its analysis (extra): the serving cell of the download and of the upload, with
 *   its site when the cell is held, or else an error-log message that the CELL is not known.
 * - addCell keeps the cell; getCellInfo, getNameSite and getCellsForMapNewAdjacents return the cells
 *   (the map's: those within the range posted, or the cell id searched, with their distance in km, on
 *   the layers, frequencies and video optimisation asked, and the held adjacencies of their 4G sites).
 * - insertFailedEvent and insertQoECoverage answer idDaEliminareArray (the ids posted); the throughput,
 *   call, connectivity and app-usage inserts answer a new idExportLog (the app-usage ones also
 *   assocIdAppIdDB, a new server id for each row id posted); insertTriggered and
 *   insertCallAndTriggered a new idTriggered.
 * - Data that the server's operators set, not the app, is held through hold(name, json) under the
 *   response field's name: config (getQoEConfiguration, and the version the inserts answer),
 *   lanMobileArray, signalThresholdsArray, triggerInfo and config3GSO (getTrigger), surveyTriggerInfo
 *   (getTriggerData), appList and feedbackTopic (getFeedbackTopic), scripts {idScript: script}
 *   (startScript, resetScript), nas {publicIP: answer} (getNas), cellsAdj (the map's 4G-5G site
 *   adjacencies: site4G, latitude4G, longitude4G, site5G, latitude5G, longitude5G, fwa) and
 *   cellAdjacents {cell: [cells]} (getCellInfo of a 4G cell). getSurvey answers from the held triggers.
 * - The status and acknowledgement actions are kept and answered SUCCESS.
 * A read of something not held answers response FAIL with a cause.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClientServer implements StandIns.Server {

    private static final List<String> INTERFACES = Arrays.asList(
            "/mobile/interface.php", "/mobile/QoeEventDrivenInterface.php", "/mobile/_3GSOInterface.php");

    private final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();
    /** Inserted tests: action, eventData (with the new id), testData and the lists posted with them. */
    private final List<JsonObject> tests = new ArrayList<>();
    /** Added cells, each with its type (3G or 4G). */
    private final List<JsonObject> cells = new ArrayList<>();
    private final Map<String, JsonElement> held = new HashMap<>();
    private int lastId;

    @Override
    public boolean serves(String host, String path) {
        for (String name : INTERFACES) {
            if (path.endsWith(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        Map<String, String> form = StandIns.form(exchange);
        JsonObject answer;
        synchronized (this) {
            String action = String.valueOf(form.get("action"));
            received.computeIfAbsent(action, a -> new ArrayList<>()).add(form);
            answer = answer(action, form);
        }
        StandIns.sendJson(exchange, answer);
    }

    /** Sets data the server's operators would set (see the top of this file), e.g. hold("config", "{...}"). */
    public synchronized void hold(String name, String json) {
        held.put(name, JsonParser.parseString(json));
    }

    /** The form fields of every request with this action, oldest first. */
    public synchronized List<Map<String, String>> received(String action) {
        return new ArrayList<>(received.getOrDefault(action, new ArrayList<>()));
    }

    private JsonObject answer(String action, Map<String, String> form) {
        switch (action) {
            case "insertCallTest":
            case "insertWhatsAppTest":
            case "insertSpeedTest":
            case "insertYoutubeTest":
            case "insertInstagramTest":
            case "insertSpotifyTest":
            case "insertFacebookTest":
            case "insertConnectivityTest":
            case "insertLatencyTest":
            case "insertIdleTest":
            case "insertBrowsingTest":
            case "insertFileTransferTest":
            case "insertCapacityTest":
                return insertTest(action, form);
            case "insertFailedEvent":
                return idsToDelete(form.get("failedEvent"));
            case "insertQoECoverage": {
                JsonObject answer = idsToDelete(form.get("coverageDataList"));
                answer.addProperty("version", version());
                return answer;
            }
            case "insertThroughputData":
            case "insertThroughputDataFromApp":
            case "insertThroughputContinuousData":
            case "insertCallData":
            case "insertConnectivityData":
            case "insertAppUsageData":
            case "insertAppTimeUsageData": {
                JsonObject answer = StandIns.answer("SUCCESS");
                answer.addProperty("idExportLog", ++lastId);
                answer.addProperty("version", version());
                if (action.startsWith("insertApp")) {
                    answer.add("assocIdAppIdDB", newIds(form.get(action.equals("insertAppUsageData") ? "appUsageData" : "appTimeUsage")));
                }
                return answer;
            }
            case "insertTriggered": {
                JsonObject answer = StandIns.answer("SUCCESS");
                answer.addProperty("data", String.valueOf(++lastId));
                return answer;
            }
            case "insertCallAndTriggered": {
                JsonObject answer = StandIns.answer("SUCCESS");
                answer.addProperty("idTriggered", String.valueOf(++lastId));
                return answer;
            }
            case "addCell":
                return addCell(form);
            case "getAllTestInfo":
                return allTests(form);
            case "getConnectivityTestInfo": {
                JsonObject test = test(form.get("idEventData"), "insertConnectivityTest");
                if (test == null) {
                    return fail("no connectivity test " + form.get("idEventData"));
                }
                JsonObject answer = StandIns.answer("SUCCESS");
                answer.add("connectivityTestData", test.get("testData"));
                return answer;
            }
            case "getIdleTestInfo": {
                JsonObject test = test(form.get("idEventData"), "insertIdleTest");
                if (test == null) {
                    return fail("no idle test " + form.get("idEventData"));
                }
                JsonObject answer = StandIns.answer("SUCCESS");
                answer.add("idleTestData", test.get("testData"));
                answer.add("networkDataList", test.has("networkData") ? test.get("networkData") : new JsonArray());
                answer.add("wifiDataList", test.has("wifiData") ? test.get("wifiData") : new JsonArray());
                return answer;
            }
            case "getNetworkUsageGraphForMobile": {
                JsonObject test = test(form.get("idEventData"), null);
                if (test == null) {
                    return fail("no test " + form.get("idEventData"));
                }
                JsonObject answer = StandIns.answer("SUCCESS");
                answer.add("data", test.has("networkUsageGraphData") ? test.get("networkUsageGraphData") : new JsonArray());
                return answer;
            }
            case "getCellInfo": {
                JsonObject cell = cell(form);
                if (cell == null) {
                    return fail("no cell " + form.get("technology") + " " + form.get("lac_tac") + " " + form.get("cid"));
                }
                JsonObject answer = StandIns.answer("SUCCESS");
                answer.add("cellInfo", cell);
                JsonArray sameSite = new JsonArray();
                for (JsonObject other : cells) {
                    if (other != cell && other.get("type").equals(cell.get("type")) && site(other).equals(site(cell))) {
                        sameSite.add(other);
                    }
                }
                answer.add("cellInSameSite", sameSite);
                if ("4G".equals(cell.get("type").getAsString())) {
                    JsonElement adjacents = member(held.get("cellAdjacents"), string(cell, "cell"));
                    answer.add("cellAdjacents", adjacents != null ? adjacents : new JsonArray());
                }
                return answer;
            }
            case "getNameSite": {
                JsonObject cell = cell(form);
                if (cell == null || !cell.has("nameSite")) {
                    return fail("no cell " + form.get("technology") + " " + form.get("lac_tac") + " " + form.get("cid"));
                }
                JsonObject answer = StandIns.answer("SUCCESS");
                answer.add("data", cell.get("nameSite"));
                return answer;
            }
            case "getCellsForMapNewAdjacents": {
                // The cell cellId names, or the cells within distance km of latitude/longitude;
                // each with its distance in km from there. Of those, the ones on the layers
                // (arrayLayers), the frequencies and the videoOpt asked; and, on the 5Gadj layer,
                // the held adjacencies of their 4G sites.
                JsonObject answer = StandIns.answer("SUCCESS");
                JsonArray all = new JsonArray();
                List<String> layers = strings(json(form.get("arrayLayers")));
                for (JsonObject cell : cells) {
                    if (layers != null && !layers.contains(cell.get("type").getAsString()) || !onFrequencies(form, cell)
                            || form.get("videoOpt") != null && !form.get("videoOpt").equals(string(cell, "videoOpt"))) {
                        continue;
                    }
                    JsonObject found = cell.deepCopy();
                    double km = km(form.get("latitude"), form.get("longitude"), cell);
                    if (!Double.isNaN(km)) {
                        found.addProperty("distance", String.valueOf(km));
                    }
                    if (form.get("cellId") != null ? form.get("cellId").equals(string(cell, "cell"))
                            : km <= Double.parseDouble(String.valueOf(form.get("distance")))) {
                        all.add(found);
                    }
                }
                answer.add("cells", all);
                JsonArray adjacencies = new JsonArray();
                JsonElement held4G5G = layers == null || layers.contains("5Gadj") ? held.get("cellsAdj") : null;
                for (JsonElement adjacency : held4G5G instanceof JsonArray ? (JsonArray) held4G5G : new JsonArray()) {
                    for (JsonElement cell : all) {
                        if ("4G".equals(string(cell.getAsJsonObject(), "type"))
                                && site(cell.getAsJsonObject()).equals(string(adjacency.getAsJsonObject(), "site4G"))) {
                            adjacencies.add(adjacency);
                            break;
                        }
                    }
                }
                answer.add("cellsAdj", adjacencies);
                return answer;
            }
            case "getLanMobile":
                return heldAnswer("lanMobileArray", new JsonObject());
            case "getSignalThresholds":
                return heldAnswer("signalThresholdsArray", new JsonArray());
            case "getQoEConfiguration": {
                if (!held.containsKey("config")) {
                    return fail("no configuration held");
                }
                JsonObject answer = heldAnswer("config", null);
                answer.addProperty("version", version());
                return answer;
            }
            case "getTrigger": {
                JsonObject answer = heldAnswer("triggerInfo", new JsonArray());
                if (held.containsKey("config3GSO")) {
                    answer.add("config3GSO", held.get("config3GSO"));
                }
                return answer;
            }
            case "getTriggerData": {
                JsonObject answer = StandIns.answer("SUCCESS");
                answer.add("triggerInfo", held.getOrDefault("surveyTriggerInfo", new JsonArray()));
                return answer;
            }
            case "getSurvey":
                return survey(form.get("idSurvey"));
            case "getFeedbackTopic": {
                JsonObject answer = heldAnswer("appList", new JsonArray());
                answer.add("feedbackTopic", held.getOrDefault("feedbackTopic", new JsonArray()));
                return answer;
            }
            case "getNas": {
                JsonElement nas = member(held.get("nas"), form.get("publicIP"));
                return nas instanceof JsonObject ? (JsonObject) nas : fail("no NAS held for " + form.get("publicIP"));
            }
            case "startScript":
            case "resetScript": {
                JsonElement script = member(held.get("scripts"), form.get("idScript"));
                if (script == null) {
                    return fail("no script " + form.get("idScript"));
                }
                JsonObject answer = StandIns.answer("SUCCESS");
                answer.add("data", script);
                return answer;
            }
            case "updateHToken":
            case "loginStatus":
            case "qoeStatus":
            case "qoeContinuousThroughputStatus":
            case "updateLogAck":
            case "pushAck":
            case "updateStatus":
            case "updateHighlightsStatus":
            case "pushOpen":
            case "pushTriggeredDataOpen":
            case "insertAnswer":
            case "insertFeedback":
            case "insertSpeedTestOokla":
                return StandIns.answer("SUCCESS");
            default:
                return fail("unknown action " + action);
        }
    }

    private JsonObject insertTest(String action, Map<String, String> form) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonElement eventData = json(form.get("eventData"));
        JsonObject event = eventData instanceof JsonObject ? (JsonObject) eventData : new JsonObject();
        int id = ++lastId;
        event.addProperty("id", id);
        JsonObject test = new JsonObject();
        test.addProperty("action", action);
        test.add("eventData", event);
        test.add("testData", json(form.get("testData")));
        for (String list : new String[]{"networkData", "wifiData", "tcpGraphData", "networkUsageGraphData"}) {
            if (form.containsKey(list)) {
                test.add(list, json(form.get(list)));
            }
        }
        tests.add(test);
        JsonObject answer = StandIns.answer("SUCCESS");
        if (action.equals("insertSpeedTest")) {
            answer.add("extra", analysis(test));
        }
        answer.addProperty("idEvent", id);
        answer.addProperty("timestampIn", now);
        answer.addProperty("timestampOut", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return answer;
    }

    /**
     * The kept tests as history items, newest first: eventData, and the test under its TestHistoryItem
     * slot (insertLatencyTest -> latencyTestData ...); a speed test goes under extra.speedTestData with
     * the technology it ran on. Filters: idClient, startDate/endDate, testNames and technology (lists
     * written ("A","B")), limit.
     */
    private JsonObject allTests(Map<String, String> form) {
        List<String> names = list(form.get("testNames"));
        List<String> technologies = list(form.get("technology"));
        int limit = form.containsKey("limit") ? Integer.parseInt(form.get("limit").trim()) : Integer.MAX_VALUE;
        JsonArray items = new JsonArray();
        for (int i = tests.size() - 1; i >= 0 && items.size() < limit; i--) {
            JsonObject test = tests.get(i);
            JsonObject event = test.getAsJsonObject("eventData");
            String technology = technology(test);
            if (form.containsKey("idClient") && event.has("idClient") && !form.get("idClient").equals(string(event, "idClient"))) {
                continue;
            }
            String timestamp = string(event, "timestamp");
            if (timestamp != null && form.containsKey("startDate") && form.containsKey("endDate")
                    && (timestamp.compareTo(form.get("startDate")) < 0 || timestamp.compareTo(form.get("endDate")) > 0)) {
                continue;
            }
            if (names != null && !names.contains(string(event, "name"))
                    || technologies != null && !technologies.contains(technology)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.add("eventData", event);
            String action = test.get("action").getAsString();
            String slot = Character.toLowerCase(action.charAt(6)) + action.substring(7) + "Data";
            if (slot.equals("speedTestData")) {
                JsonObject extra = new JsonObject();
                extra.add("speedTestData", test.get("testData"));
                JsonObject compact = new JsonObject();
                compact.addProperty("technology", technology);
                extra.add("compactNetworkDataDownload", compact);
                extra.add("compactNetworkDataUpload", compact);
                item.add("extra", extra);
            } else {
                item.add(slot, test.get("testData"));
            }
            items.add(item);
        }
        JsonObject answer = StandIns.answer("SUCCESS");
        answer.add("testList", items);
        return answer;
    }

    /**
     * A speed test's analysis (response 301, the mobile result): the speed figures posted and, for the
     * download and the upload, the serving cell of the last network sample taken then (tagged
     * SPEED_TEST_DOWNLOAD or SPEED_TEST_UPLOAD; else the last one) with the held cell's site, or an
     * errorLog message when the cell is not held. Null (no extra) when that sample is on Wi-Fi or not on a
     * 3G or 4G/5G cell.
     */
    private JsonObject analysis(JsonObject test) {
        JsonObject extra = new JsonObject();
        extra.addProperty("response", "301");
        JsonObject speeds = new JsonObject();
        JsonElement posted = test.get("testData");
        for (String field : new String[]{"downloadSpeed", "uploadSpeed", "ping", "jitter", "protocol", "location"}) {
            if (posted instanceof JsonObject && ((JsonObject) posted).has(field)) {
                speeds.add(field, ((JsonObject) posted).get(field));
            }
        }
        extra.add("speedTestData", speeds);
        for (String phase : new String[]{"Download", "Upload"}) {
            JsonObject sample = null;
            JsonElement network = test.get("networkData");
            String tag = "SPEED_TEST_" + phase.toUpperCase();
            for (JsonElement each : network instanceof JsonArray ? (JsonArray) network : new JsonArray()) {
                if (each.isJsonObject() && (sample == null || !tag.equals(string(sample, "tag"))
                        || tag.equals(string(each.getAsJsonObject(), "tag")))) {
                    sample = each.getAsJsonObject();
                }
            }
            String technology = sample == null ? "" : String.valueOf(string(sample, "technology"));
            if (!technology.contains("3G") && !technology.contains("4G") && !technology.contains("5G")
                    || "Y".equals(string(sample, "wifiConnected"))) {
                return null;
            }
            JsonObject compact = new JsonObject();
            Map<String, String> serving = new HashMap<>();
            for (String field : new String[]{"technology", "netType", "cid", "lac_tac", "lteEnb", "wcdmaPsc"}) {
                compact.add(field, sample.get(field));
                serving.put(field, string(sample, field));
            }
            JsonObject cell = cell(serving);
            if (cell != null) {
                compact.add("nameSite", cell.get("nameSite"));
                compact.add("idCell", cell.get("cell"));
            } else {
                JsonObject message = new JsonObject();
                message.addProperty("message", "CELL " + serving.get("cid") + " is not in the cell database");
                JsonArray errorLog = new JsonArray();
                errorLog.add(message);
                compact.add("errorLog", errorLog);
            }
            extra.add("compactNetworkData" + phase, compact);
        }
        return extra;
    }

    /** The technology of the first network sample posted with the test, or WiFi when only Wi-Fi samples came. */
    private static String technology(JsonObject test) {
        JsonElement network = test.get("networkData");
        if (network instanceof JsonArray && ((JsonArray) network).size() > 0 && ((JsonArray) network).get(0).isJsonObject()) {
            return string(((JsonArray) network).get(0).getAsJsonObject(), "technology");
        }
        return test.has("wifiData") ? "WiFi" : null;
    }

    private JsonObject test(String idEventData, String action) {
        for (JsonObject test : tests) {
            if (String.valueOf(idEventData).trim().equals(test.getAsJsonObject("eventData").get("id").getAsString())
                    && (action == null || action.equals(test.get("action").getAsString()))) {
                return test;
            }
        }
        return null;
    }

    /** addCell answers the codes the app shows: 39x added, 29x already there, 190 fields missing (x = 1 for 3G, 2 for 4G). */
    private JsonObject addCell(Map<String, String> form) {
        String type = form.get("type");
        JsonElement cell = json(form.get("cell"));
        if (!("3G".equals(type) || "4G".equals(type)) || !(cell instanceof JsonObject)) {
            JsonObject answer = fail("Http-Post parameters missing");
            answer.addProperty("code", "190");
            return answer;
        }
        JsonObject added = ((JsonObject) cell).deepCopy();
        added.addProperty("type", type);
        String digit = "3G".equals(type) ? "1" : "2";
        for (JsonObject other : cells) {
            if (other.get("type").getAsString().equals(type) && key(other).equals(key(added))) {
                JsonObject answer = StandIns.answer("WARNING");
                answer.addProperty("code", "29" + digit);
                return answer;
            }
        }
        cells.add(added);
        JsonObject answer = StandIns.answer("SUCCESS");
        answer.addProperty("code", "39" + digit);
        return answer;
    }

    /** The kept cell that the technology, lac_tac, cid and lteEnb sent name, or null. */
    private JsonObject cell(Map<String, String> form) {
        String technology = String.valueOf(form.get("technology"));
        String type = technology.contains("4G") || technology.contains("5G") ? "4G" : technology.contains("3G") ? "3G" : null;
        String cid = String.valueOf(form.get("cid")).trim();
        for (JsonObject cell : cells) {
            if (!cell.get("type").getAsString().equals(type)) {
                continue;
            }
            if ("4G".equals(type) ? String.valueOf(form.get("lteEnb")).trim().equals(string(cell, "eNodebId"))
                    && (cid.equals(string(cell, "lnCelId")) || cid.equals(string(cell, "cell")))
                    : String.valueOf(form.get("lac_tac")).trim().equals(string(cell, "lac")) && cid.equals(string(cell, "cell"))) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Whether the cell is on a frequency checked in frequencies2..5 (the 4G codes are freqLte values, the
     * others system names, all distinct); with matchExactly, its site must also carry every one checked.
     * No lists sent: any frequency.
     */
    private boolean onFrequencies(Map<String, String> form, JsonObject cell) {
        if (form.get("frequencies2") == null) {
            return true;
        }
        List<String> checked = new ArrayList<>();
        for (int generation = 2; generation <= 5; generation++) {
            checked.addAll(strings(json(form.get("frequencies" + generation))));
        }
        if (!checked.contains(frequency(cell))) {
            return false;
        }
        List<String> onSite = new ArrayList<>();
        for (JsonObject other : cells) {
            if (site(other).equals(site(cell))) {
                onSite.add(frequency(other));
            }
        }
        return !"true".equals(form.get("matchExactly")) || onSite.containsAll(checked);
    }

    private static String frequency(JsonObject cell) {
        return string(cell, "4G".equals(cell.get("type").getAsString()) ? "freqLte" : "system");
    }

    private static String key(JsonObject cell) {
        return "4G".equals(cell.get("type").getAsString())
                ? string(cell, "eNodebId") + "/" + string(cell, "lnCelId")
                : string(cell, "lac") + "/" + string(cell, "cell");
    }

    private static String site(JsonObject cell) {
        return String.valueOf(string(cell, "4G".equals(cell.get("type").getAsString()) ? "eNodebId" : "site"));
    }

    /** surveyInfo and surveyData of the held trigger whose survey has this id. */
    private JsonObject survey(String idSurvey) {
        for (String name : new String[]{"triggerInfo", "surveyTriggerInfo"}) {
            JsonElement triggers = held.get(name);
            if (!(triggers instanceof JsonArray)) {
                continue;
            }
            for (JsonElement trigger : (JsonArray) triggers) {
                JsonElement info = trigger.isJsonObject() ? trigger.getAsJsonObject().get("surveyInfo") : null;
                if (info instanceof JsonObject && String.valueOf(idSurvey).equals(string((JsonObject) info, "id"))) {
                    JsonObject answer = StandIns.answer("SUCCESS");
                    answer.add("surveyInfo", info);
                    answer.add("surveyData", trigger.getAsJsonObject().get("surveyData"));
                    return answer;
                }
            }
        }
        return fail("no survey " + idSurvey);
    }

    /** The ids of the posted array's elements, as idDaEliminareArray. */
    private static JsonObject idsToDelete(String posted) {
        JsonArray ids = new JsonArray();
        JsonElement rows = json(posted);
        if (rows instanceof JsonArray) {
            for (JsonElement row : (JsonArray) rows) {
                if (row.isJsonObject() && row.getAsJsonObject().has("id")) {
                    ids.add(row.getAsJsonObject().get("id").getAsString());
                }
            }
        }
        JsonObject answer = StandIns.answer("SUCCESS");
        answer.add("idDaEliminareArray", ids);
        return answer;
    }

    /** A new server id for each id of the posted array's elements: {rowId: serverId}. */
    private JsonObject newIds(String posted) {
        JsonObject ids = new JsonObject();
        JsonElement rows = json(posted);
        if (rows instanceof JsonArray) {
            for (JsonElement row : (JsonArray) rows) {
                if (row.isJsonObject() && row.getAsJsonObject().has("id")) {
                    ids.addProperty(row.getAsJsonObject().get("id").getAsString(), ++lastId);
                }
            }
        }
        return ids;
    }

    private JsonObject heldAnswer(String name, JsonElement empty) {
        JsonObject answer = StandIns.answer("SUCCESS");
        answer.add(name, held.getOrDefault(name, empty));
        return answer;
    }

    /** The held configuration's version, 0 without one. */
    private int version() {
        JsonElement config = held.get("config");
        return config instanceof JsonObject && config.getAsJsonObject().has("version")
                ? config.getAsJsonObject().get("version").getAsInt() : 0;
    }

    private static JsonElement member(JsonElement map, String key) {
        return map instanceof JsonObject && key != null ? ((JsonObject) map).get(key) : null;
    }

    private static JsonObject fail(String cause) {
        JsonObject answer = StandIns.answer("FAIL");
        answer.addProperty("cause", cause);
        return answer;
    }

    /** A posted field as JSON; a field that is not JSON stays a string. */
    private static JsonElement json(String field) {
        if (field == null) {
            return JsonNull.INSTANCE;
        }
        try {
            return JsonParser.parseString(field);
        } catch (RuntimeException e) {
            return new JsonPrimitive(field);
        }
    }

    /** A list the app writes as ("A","B"), or null when not sent. */
    private static List<String> list(String field) {
        if (field == null) {
            return null;
        }
        List<String> values = new ArrayList<>();
        for (String value : field.replaceAll("^\\s*\\(|\\)\\s*$", "").split(",")) {
            values.add(value.trim().replaceAll("^\"|\"$", ""));
        }
        return values;
    }

    /** The strings of a JSON array, or null when it is not one. */
    private static List<String> strings(JsonElement array) {
        if (!(array instanceof JsonArray)) {
            return null;
        }
        List<String> values = new ArrayList<>();
        for (JsonElement value : (JsonArray) array) {
            values.add(value.getAsString());
        }
        return values;
    }

    /** Great-circle km from the point posted to the cell, or NaN when either is missing. */
    private static double km(String latitude, String longitude, JsonObject cell) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(latitude));
            double lat2 = Math.toRadians(Double.parseDouble(string(cell, "latitude")));
            double dLon = Math.toRadians(Double.parseDouble(string(cell, "longitude")) - Double.parseDouble(longitude));
            double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
            return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
