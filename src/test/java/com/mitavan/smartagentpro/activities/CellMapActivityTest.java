package com.mitavan.smartagentpro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mitavan.smartagentpro.LoggedInDevice;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.Cell;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.PositionService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.settings.AppUtils;
import app.settings.CompassSensor;
import app.settings.HttpUtil;
import standin.StandIns;

/**
 * The cell map behind the login (the licence stand-in refuses getCellForAccount, so the layers and
 * the search come from the stored preferences): the cells the client server holds around the
 * device, the list, the layers, the search and the filters. The map itself needs the Google Play
 * services renderer, which this machine lacks, so onMapReady never runs.
 */
@RunWith(RobolectricTestRunner.class)
public class CellMapActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.start();
        // Near the device (41.90, 12.50): the same site, 1.1 km north and 5.6 km north; one in Milan.
        addCell("4G", "{\"cell\":\"1234005\",\"nameSite\":\"ROMA_1\",\"eNodebId\":\"1234\",\"lnCelId\":\"5\",\"latitude\":\"41.90\",\"longitude\":\"12.50\"}");
        addCell("3G", "{\"cell\":\"4501234\",\"nameSite\":\"ROMA_2\",\"lac\":\"4521\",\"latitude\":\"41.91\",\"longitude\":\"12.50\"}");
        addCell("4G", "{\"cell\":\"1234006\",\"nameSite\":\"ROMA_3\",\"eNodebId\":\"1234\",\"lnCelId\":\"6\",\"freqLte\":\"1800\",\"videoOpt\":\"yes\",\"latitude\":\"41.95\",\"longitude\":\"12.50\"}");
        addCell("4G", "{\"cell\":\"7777001\",\"nameSite\":\"MILANO\",\"eNodebId\":\"7777\",\"lnCelId\":\"1\",\"latitude\":\"45.46\",\"longitude\":\"9.19\"}");
        // The operator's 4G-5G adjacencies: the Rome site's and Milan's.
        StandIns.client().hold("cellsAdj", "[{\"site4G\":\"1234\",\"latitude4G\":\"41.90\",\"longitude4G\":\"12.50\",\"site5G\":\"N1\","
                + "\"latitude5G\":\"41.92\",\"longitude5G\":\"12.52\"},{\"site4G\":\"7777\",\"latitude4G\":\"45.46\",\"longitude4G\":\"9.19\","
                + "\"site5G\":\"N2\",\"latitude5G\":\"45.47\",\"longitude5G\":\"9.20\"}]");
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    private static void addCell(String type, String cell) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("action", "addCell");
        form.put("type", type);
        form.put("cell", cell);
        HttpUtil.postFormParams(StandIns.clientUrl() + "mobile/interface.php", form);
    }

    private static CellMapActivity open(String latitude, String longitude) {
        return controller(latitude, longitude).get();
    }

    private static ActivityController<CellMapActivity> controller(String latitude, String longitude) {
        Context context = LoggedInDevice.prepare();
        AppUtils.putPrefString(context, "ID_LICENSE", "77");
        AppUtils.putPrefString(context, "cell_map_layers", "[\"3G\",\"4G\",\"5Gadj\"]");
        AppUtils.putPrefBoolean(context, "cell_map_search", true);
        // the cell map opens from the home screen's drawer
        Robolectric.buildActivity(MainActivity.class).setup();
        PositionService position = Robolectric.buildService(PositionService.class).get();
        position.setLatitude(latitude);
        position.setLongitude(longitude);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<CellMapActivity> screen = Robolectric.buildActivity(CellMapActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Gives the screen a map (Robolectric has no Play services renderer) that keeps the points of each line drawn on it, and each marker where it was put. */
    private static List<List<LatLng>> mapLines(CellMapActivity activity) throws Exception {
        List<List<LatLng>> lines = new ArrayList<>();
        InvocationHandler[] delegate = new InvocationHandler[1];
        delegate[0] = (proxy, method, args) -> {
            if (method.getName().equals("addPolyline")) {
                lines.add(((PolylineOptions) args[0]).getPoints());
            }
            Class<?> type = method.getReturnType();
            if (method.getName().equals("addMarker")) {
                LatLng position = ((MarkerOptions) args[0]).getPosition();
                return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                        (marker, call, values) -> call.getReturnType() == LatLng.class ? position : delegate[0].invoke(marker, call, values));
            }
            return type.isInterface() ? Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, delegate[0])
                    : type == boolean.class ? false : type.isPrimitive() ? 0 : null;
        };
        Field map = CellMapActivity.class.getDeclaredField("mapController");
        map.setAccessible(true);
        map.set(activity, new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, delegate[0])));
        return lines;
    }

    private static Map<String, String> search(CellMapActivity activity, String input) {
        int before = StandIns.client().received("getCellsForMapNewAdjacents").size();
        ((AutoCompleteTextView) activity.findViewById(R.id.address_autoCompleteTextView)).setText(input);
        ((AutoCompleteTextView) activity.findViewById(R.id.address_autoCompleteTextView)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        List<Map<String, String>> sent = StandIns.client().received("getCellsForMapNewAdjacents");
        return sent.size() > before ? sent.get(sent.size() - 1) : null;
    }

    private static List<String> listed(CellMapActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.cells_listView)).getAdapter();
        List<String> cells = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            cells.add(((Cell) adapter.getItem(i)).getCell());
        }
        return cells;
    }

    @Test
    public void theMapListsTheCellsTheServerHoldsAroundTheDevice() throws Exception {
        CellMapActivity activity = open("41.90", "12.50");
        List<List<LatLng>> lines = mapLines(activity);
        // Layers allowed by the stored account settings are shown and switched on; the others stay hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show4G_imageButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show3G_imageButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_relativeLayout).getVisibility());

        // a first start searches 1 km around; the user widens it
        assertEquals(1, activity.rangePicker.getValue());
        activity.rangePicker.setValue(10);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        ShadowLooper.idleMainLooper();

        List<Map<String, String>> sent = StandIns.client().received("getCellsForMapNewAdjacents");
        Map<String, String> request = sent.get(sent.size() - 1);
        assertEquals("41.90", request.get("latitude"));
        assertEquals("10", request.get("distance"));
        assertEquals("77", request.get("idLicense"));
        assertNull(request.get("frequencies4"));
        // Milan is out of range; the rest are listed nearest first, with the distance cut to three decimals.
        assertEquals(List.of("1234005", "4501234", "1234006"), listed(activity));
        ListView list = activity.findViewById(R.id.cells_listView);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("ROMA_2", ((TextView) row.findViewById(R.id.nameSite_textView)).getText().toString());
        assertEquals("1.111 km", ((TextView) row.findViewById(R.id.distance_textView)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyList_textView).getVisibility());
        // The adjacency of the Rome site is drawn from its 4G end to its 5G end; Milan's is not.
        assertEquals(List.of(List.of(new LatLng(41.90, 12.50), new LatLng(41.92, 12.52))), lines);
        // No marker for the serving cell (the map draws no icons).
        activity.findViewById(R.id.buttonConnectedCell).performClick();
        assertEquals("Connected cell not found among the current ones", ShadowToast.getTextOfLatestToast());

        // The 4G layer off leaves the 3G cell; both off empties the list.
        activity.findViewById(R.id.show4G_imageButton).performClick();
        assertEquals(List.of("4501234"), listed(activity));
        activity.findViewById(R.id.show3G_imageButton).performClick();
        assertEquals(List.of(), listed(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyList_textView).getVisibility());
    }

    @Test
    public void theListPutsTheNearerCellFirstWhenTheDistancesHaveDifferentDigitCounts() throws Exception {
        // Around a device in Florence (43.77, 11.25): one cell 10.6 km north, then one 9.5 km north.
        addCell("4G", "{\"cell\":\"5555002\",\"nameSite\":\"FIRENZE_2\",\"eNodebId\":\"5555\",\"lnCelId\":\"2\",\"latitude\":\"43.865\",\"longitude\":\"11.25\"}");
        addCell("4G", "{\"cell\":\"5555001\",\"nameSite\":\"FIRENZE_1\",\"eNodebId\":\"5555\",\"lnCelId\":\"1\",\"latitude\":\"43.855\",\"longitude\":\"11.25\"}");
        CellMapActivity activity = open("43.77", "11.25");
        activity.rangePicker.setValue(11);
        search(activity, "");
        assertEquals(List.of("5555001", "5555002"), listed(activity));
    }

    @Test
    public void theSearchTakesACellIdOrTheDevicePositionWithTheFiltersAndRange() {
        CellMapActivity activity = open("n/a", "n/a");
        assertNull(search(activity, ""));
        assertEquals("Current position not available, please enable location or insert an address",
                ShadowToast.getTextOfLatestToast());

        // Digits are a cell id; the frequency boxes, the AND/YES choices and the range go with it.
        activity.findViewById(R.id.checkbox_4G_1800).performClick();
        activity.findViewById(R.id.condition_AND_radioButton).performClick();
        activity.findViewById(R.id.condition_YES_radioButton).performClick();
        activity.rangePicker.setValue(12);
        assertEquals(12, AppUtils.getPrefInt(RuntimeEnvironment.getApplication(), "cell_map_range"));
        Map<String, String> request = search(activity, "1234006");
        assertEquals("1234006", request.get("cellId"));
        assertEquals("12", request.get("distance"));
        assertEquals("[\"1800\"]", request.get("frequencies4"));
        assertEquals("[]", request.get("frequencies3"));
        assertEquals("true", request.get("matchExactly"));
        assertEquals("yes", request.get("videoOpt"));
        assertEquals(List.of("1234006"), listed(activity));
        // It is optimised for video: asking for cells that are not finds none.
        activity.findViewById(R.id.condition_NO_radioButton).performClick();
        search(activity, "1234006");
        assertEquals(List.of(), listed(activity));
    }

    /**
     * On a phone with a compass, each draw of the serving cell (here, one per search) uses the one
     * compass the screen started, and the screen stops it when it closes.
     */
    @Test
    public void theServingCellsCompassRunsOnceAndStopsWithTheScreen() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // the serving 4G cell (eNodeB 8888, cell 1), in Turin, with its sector
        addCell("4G", "{\"cell\":\"8888001\",\"nameSite\":\"TORINO\",\"eNodebId\":\"8888\",\"lnCelId\":\"1\",\"orientation\":\"120\","
                + "\"amplitude\":\"60\",\"latitude\":\"45.07\",\"longitude\":\"7.69\"}");
        NetworkMonitor.setNetworkTypeCode(13);
        NetworkMonitor.setLteEnb("8888");
        NetworkMonitor.setCid("1");
        ActivityController<CellMapActivity> screen = controller("45.07", "7.69");
        CellMapActivity activity = screen.get();
        mapLines(activity);

        search(activity, "");
        search(activity, "");
        assertEquals(List.of("8888001"), listed(activity));
        assertEquals(1, compasses(sensors));

        screen.pause().stop().destroy();
        assertEquals(0, compasses(sensors));
    }

    private static long compasses(SensorManager sensors) {
        return shadowOf(sensors).getListeners().stream().filter(listener -> listener instanceof CompassSensor).distinct().count();
    }
}
