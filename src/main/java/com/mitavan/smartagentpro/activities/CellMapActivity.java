/*
 * Shows cells loaded from a server on a Google map, in layers per technology (2G, 3G, 4G, 4Gfwa,
 * 5G and 4G-to-5G adjacency lines), with a list of the visible cells below. At creation
 * GetAccountTask stores the account's range limit, allowed layers and address-search flag in
 * preferences, then turns the allowed layers on. A search goes through searchCells to
 * GetCellsTask, whose onPostExecute empties every per-layer list, clears the map and redraws each
 * cell with drawCell and drawAdjacency, filing each shape in its layer list so
 * updateLayersVisibility can toggle it. Drawing the connected cell starts the compass and a 300 ms
 * timer that follows serving-cell changes and redraws a line to the cell and a heading arrow.
 */
package com.mitavan.smartagentpro.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.reflect.TypeToken;
import com.michaelmuenzer.android.scrollablennumberpicker.ScrollableNumberPicker;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.AccessServerResponse;
import com.mitavan.smartagentpro.models.Cell;
import com.mitavan.smartagentpro.models.CellAdj;
import com.mitavan.smartagentpro.models.ServerResponseCellMap;
import com.mitavan.smartagentpro.services.NetworkMonitor;
import com.mitavan.smartagentpro.services.PositionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import json.JsonMapper;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.michaelmuenzer.android.scrollablennumberpicker.ScrollableNumberPickerListener;
import app.settings.AppUtils;
import app.settings.CompassSensor;
import app.settings.HttpUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Map of the cells around the device or around a searched address / cell, with layers per
 * technology, the connected cell sectors and a heading line driven by the compass.
 */
public class CellMapActivity extends AppCompatActivity {
    public TextView emptyListTextView;
    ImageButton satelliteButton;
    ImageButton gsm2GButton;
    ImageButton wcdma3GButton;
    ImageButton lte4GButton;
    ImageButton lte4GfwaButton;
    ImageButton nr5GButton;
    ImageButton nr5GadjButton;
    ImageButton listButton;
    ImageButton connectedCellButton;
    ImageButton filterFrequencyButton;
    ImageButton followCellButton;
    AutoCompleteTextView addressInput;
    ScrollableNumberPicker rangePicker;
    RelativeLayout mapLayout;
    RelativeLayout searchLayout;
    ListView cellsListView;
    DrawerLayout drawerLayout;
    CheckBox checkbox2G900;
    CheckBox checkbox2G1800;
    CheckBox checkbox3G900;
    private SensorManager sensorManager;
    CheckBox checkbox3G2100;
    CheckBox checkbox4G800;
    CheckBox checkbox4G1400;
    /**
     * Index in responseCells of the cell last drawn as the connected one. drawCell sets it, and
     * the refresh timer reads it to redraw that cell as an ordinary one once the serving cell
     * changes. It is 0 until a connected cell has been drawn.
     */
    int selectedCellIndex;
    CheckBox checkbox4G1800;
    CheckBox checkbox4G2100;
    CheckBox checkbox4G2600;
    CheckBox checkbox5G2100;
    CheckBox checkbox5G3700;
    RadioButton andConditionRadio;
    RadioButton yesConditionRadio;
    RadioButton noConditionRadio;
    private CompassSensor headingSensor;
    /**
     * Latest compass heading in degrees. The listener from createHeadingListener writes it, and
     * each timer tick reads it to aim the heading arrow. startHeadingUpdates sets it to -1 until
     * the compass reports, and without a magnetometer nothing updates it.
     */
    private float headingDegrees;
    /**
     * Heading stored by the last tick that drew, as Math.round of headingDegrees. A tick whose
     * rounded heading equals it, with no movement and no cell change, skips redrawing.
     */
    private float lastHeadingDegrees;
    /**
     * Device position at the last drawing tick, compared field by field with the current one to
     * detect movement.
     */
    private LatLng lastPosition;
    /**
     * Periodic task and its timer. refreshTask also serves as the guard that lets
     * startHeadingUpdates schedule only one timer, and onDestroy cancels both.
     */
    TimerTask refreshTask;
    Timer refreshTimer;
    /**
     * While true, the camera frames both the device and the connected cell: once when the button
     * turns it on, and again whenever the timer sees a cell change.
     */
    boolean followCell;
    private MapFragment mapFragment;
    /**
     * Null until the map fragment calls onMapReady. Every drawing path reads it, and the timer
     * does nothing while it is null.
     */
    private GoogleMap mapController;
    /**
     * Layer switches. They start off, and GetAccountTask turns on those the account allows. Each
     * toggle button flips one and calls updateLayersVisibility. isLayerVisible reads them so that
     * shapes drawn later match the current switches.
     */
    boolean show2G = false;
    boolean show3G = false;
    boolean show4G = false;
    boolean show4Gfwa = false;
    boolean show5G = false;
    boolean show5Gadj = false;
    boolean listVisible = false;
    /**
     * Map objects per layer, filled by drawCell, drawConnectedCellSectors and drawAdjacency.
     * GetCellsTask.onPostExecute swaps in new empty lists right before clearing the map, so they
     * hold only shapes of the current search plus redraws made by the timer.
     */
    private ArrayList<Marker> markers2G = new ArrayList<>();
    private ArrayList<Polyline> polylines2G = new ArrayList<>();
    private ArrayList<Polygon> polygons2G = new ArrayList<>();
    private ArrayList<Circle> circles2G = new ArrayList<>();
    private ArrayList<Marker> markers3G = new ArrayList<>();
    private ArrayList<Polyline> polylines3G = new ArrayList<>();
    private ArrayList<Polygon> polygons3G = new ArrayList<>();
    private ArrayList<Circle> circles3G = new ArrayList<>();
    private ArrayList<Marker> markers4G = new ArrayList<>();
    private ArrayList<Polyline> polylines4G = new ArrayList<>();
    private ArrayList<Polygon> polygons4G = new ArrayList<>();
    private ArrayList<Circle> circles4G = new ArrayList<>();
    private ArrayList<Marker> markers4Gfwa = new ArrayList<>();
    private ArrayList<Polyline> polylines4Gfwa = new ArrayList<>();
    private ArrayList<Polygon> polygons4Gfwa = new ArrayList<>();
    private ArrayList<Circle> circles4Gfwa = new ArrayList<>();
    private ArrayList<Marker> markers5G = new ArrayList<>();
    private ArrayList<Polyline> polylines5G = new ArrayList<>();
    private ArrayList<Polygon> polygons5G = new ArrayList<>();
    private ArrayList<Circle> circles5G = new ArrayList<>();
    /**
     * Plain adjacency lines. They show only with the adjacency, 5G and 4G switches all on.
     */
    private ArrayList<Polyline> adjPolylines = new ArrayList<>();
    /**
     * FWA adjacency lines. They need the 4Gfwa switch in place of 4G, besides the adjacency and 5G
     * switches.
     */
    private ArrayList<Polyline> adjFwaPolylines = new ArrayList<>();
    /**
     * Cells behind the list view. After a search it is the response list itself.
     * updateLayersVisibility then replaces it with a new list of the visible layers only, and the
     * timer searches this list for the serving cell.
     */
    private ArrayList<Cell> cells = new ArrayList<>();
    /**
     * Cells in server order. Its positions are the keys of markersByIndex and the values of
     * selectedCellIndex, so it is never re-sorted.
     */
    private ArrayList<Cell> responseCells = new ArrayList<>();
    /**
     * Cells of each technology, filled in onPostExecute and merged into cells by
     * updateLayersVisibility.
     */
    private ArrayList<Cell> cells2G = new ArrayList<>();
    private ArrayList<Cell> cells3G = new ArrayList<>();
    private ArrayList<Cell> cells4G = new ArrayList<>();
    private ArrayList<Cell> cells4Gfwa = new ArrayList<>();
    private ArrayList<Cell> cells5G = new ArrayList<>();
    /**
     * Id of the serving cell, built in searchCells and in the timer. drawCell compares each cell's
     * id with it to decide which cell gets the connected drawing. It starts empty, so no cell
     * matches until an id is read.
     */
    private String connectedCellId = "";
    /**
     * True while any frequency checkbox is ticked. Only then does GetCellsTask send the frequency
     * lists and matchExactly.
     */
    private boolean frequencyFilterActive = false;
    /**
     * Set in onCreate from the sensor manager. drawCell starts the compass only when it is true.
     */
    boolean hasMagnetometer = false;
    /**
     * Marker of the connected cell, set by drawCell and used by the connected-cell button and the
     * timer. Null means no connected cell with orientation and amplitude has been drawn.
     */
    Marker connectedCellMarker = null;
    /**
     * Collects the position of each cell marker, and onPostExecute frames the camera on it after a
     * coordinate search. The onPreExecute of both tasks replaces it with an empty builder.
     */
    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * Shapes of the large connected-cell sectors, which are also held in the layer lists.
     * clearConnectedCellShapes removes them from the map when the serving cell changes.
     */
    ArrayList<Polyline> connectedPolylines = new ArrayList<>();
    ArrayList<Polygon> connectedPolygons = new ArrayList<>();
    ArrayList<Circle> connectedCircles = new ArrayList<>();
    /**
     * Marker per index in responseCells, so a list row can find its marker and open its info
     * window.
     */
    private HashMap<Integer, Marker> markersByIndex = new HashMap<>();
    /**
     * Heading arrow, created lazily by the timer. onPostExecute sets it to null after map.clear,
     * because clearing the map removes it.
     */
    Polyline headingPolyline = null;
    /**
     * Device-to-cell line. Like the arrow, it is created lazily and reset to null after map.clear.
     */
    Polyline connectionPolyline = null;
    /**
     * Length passed to AppUtils.getDestinationPoint for the arrow. It is half the
     * AppUtils.getDistance result from the device to the connected cell, or 100 when no cell is
     * connected.
     */
    int headingLineLength = 100;
    /**
     * Coordinates of the connected cell, or null when there is none. The timer shows the
     * device-to-cell line only while it is set.
     */
    LatLng connectedCellPosition = null;

    /**
     * Animates the camera over one second to the given coordinates, at zoom 16, tilted 45 degrees
     * and facing north. The coordinates arrive as strings. A value that does not parse, or a map
     * that is not ready yet, ends in the catch and the camera stays put.
     */
    private void animateCameraTo(String latitude, String longitude) {
        try {
            CameraPosition position = CameraPosition.builder()
                    .target(new LatLng(Double.valueOf(latitude), Double.valueOf(longitude))).zoom(16.0F)
                    .bearing(0.0F).tilt(45.0F).build();
            mapController.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1000, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the layer switches to every stored shape and rebuilds the list. The toggle buttons
     * and the end of onPostExecute call it. Because it replaces cells, it also decides which cells
     * the timer can recognise as the serving cell.
     */
    private void updateLayersVisibility() {
        for (Marker marker : markers2G) {
            marker.setVisible(show2G);
        }
        for (Polyline line : polylines2G) {
            line.setVisible(show2G);
        }
        for (Polygon polygon : polygons2G) {
            polygon.setVisible(show2G);
        }
        for (Circle circle : circles2G) {
            circle.setVisible(show2G);
        }
        for (Marker marker : markers3G) {
            marker.setVisible(show3G);
        }
        for (Polyline line : polylines3G) {
            line.setVisible(show3G);
        }
        for (Polygon polygon : polygons3G) {
            polygon.setVisible(show3G);
        }
        for (Circle circle : circles3G) {
            circle.setVisible(show3G);
        }
        for (Marker marker : markers4G) {
            marker.setVisible(show4G);
        }
        for (Polyline line : polylines4G) {
            line.setVisible(show4G);
        }
        for (Polygon polygon : polygons4G) {
            polygon.setVisible(show4G);
        }
        for (Circle circle : circles4G) {
            circle.setVisible(show4G);
        }
        for (Marker marker : markers4Gfwa) {
            marker.setVisible(show4Gfwa);
        }
        for (Polyline line : polylines4Gfwa) {
            line.setVisible(show4Gfwa);
        }
        for (Polygon polygon : polygons4Gfwa) {
            polygon.setVisible(show4Gfwa);
        }
        for (Circle circle : circles4Gfwa) {
            circle.setVisible(show4Gfwa);
        }
        for (Marker marker : markers5G) {
            marker.setVisible(show5G);
        }
        for (Polyline line : polylines5G) {
            line.setVisible(show5G);
        }
        for (Polygon polygon : polygons5G) {
            polygon.setVisible(show5G);
        }
        for (Circle circle : circles5G) {
            circle.setVisible(show5G);
        }
        // Adjacency lines need both ends' layers and the adjacency layer
        for (Polyline line : adjPolylines) {
            line.setVisible(show5Gadj && show5G && show4G);
        }
        for (Polyline line : adjFwaPolylines) {
            line.setVisible(show5Gadj && show5G && show4Gfwa);
        }
        // With every cell layer off, the list empties and cells keeps its previous contents. The
        // adjacency switch alone does not count as a layer here.
        if (!show2G && !show3G && !show4G && !show4Gfwa && !show5G) {
            cellsListView.setAdapter(null);
            emptyListTextView.setVisibility(View.VISIBLE);
        } else {
            // Cells are merged in a fixed order: 2G, 3G, 4G, 4Gfwa, 5G. Collections.sort is
            // stable, so cells at equal distance keep that order.
            cells = new ArrayList<>();
            if (show2G) {
                cells.addAll(cells2G);
            }
            if (show3G) {
                cells.addAll(cells3G);
            }
            if (show4G) {
                cells.addAll(cells4G);
            }
            if (show4Gfwa) {
                cells.addAll(cells4Gfwa);
            }
            if (show5G) {
                cells.addAll(cells5G);
            }
            // Sorted by numeric distance, nearest first. Cells without a readable distance go last.
            Collections.sort(cells, new Comparator<Cell>() {
                @Override
                public int compare(Cell cell, Cell other) {
                    return Double.compare(distanceOf(cell), distanceOf(other));
                }
            });
            // A new adapter over the merged list. Row clicks look each cell up in responseCells,
            // so the sorted order does not affect the marker lookup.
            cellsListView.setAdapter(new CellsAdapter(cells));
            emptyListTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the distance text as a number for sorting. "1.25" gives 1.25. Null, or text that is
     * not a number, makes parseDouble throw, and Double.MAX_VALUE then puts that cell after all
     * others.
     */
    private static double distanceOf(Cell cell) {
        try {
            return Double.parseDouble(cell.getDistance());
        } catch (Exception e) {
            return Double.MAX_VALUE;
        }
    }

    /**
     * First resolves the serving cell id, then picks where to search. A blank box searches around
     * the device, a box holding only digits is taken as a cell id, and any other text is geocoded.
     * Each path either starts a GetCellsTask or shows a toast, and the method returns true in
     * every case.
     */
    private boolean searchCells() {
        // The connected cell id is built as LAC prefix * 100000 + CID for 2G/3G, eNodeB * 1000 + CID for 4G
        try {
            // The generation code is read up to three times. A code of 2 or 3 takes the LAC path
            // and 4 takes the eNodeB path. Any other value leaves connectedCellId as it was.
            if (NetworkMonitor.getNetworkGenerationCode(NetworkMonitor.getNetworkTypeCode()) != 3
                    && NetworkMonitor.getNetworkGenerationCode(NetworkMonitor.getNetworkTypeCode()) != 2) {
                // Example: eNodeB 101 and CID 2 give 101 * 1000 + 2 = 101002.
                if (NetworkMonitor.getNetworkGenerationCode(NetworkMonitor.getNetworkTypeCode()) == 4) {
                    connectedCellId = "" + (Integer.parseInt(NetworkMonitor.getLteEnb()) * 1000
                            + Integer.parseInt(NetworkMonitor.getCid()));
                }
            } else {
                // Example: LAC "12345" and CID "678" give 12 * 100000 + 678 = 1200678. A LAC
                // shorter than two characters, or any part that is not numeric, throws, and the
                // catch keeps the previous id.
                connectedCellId = "" + (Integer.parseInt(NetworkMonitor.getLac().substring(0, 2)) * 100000
                        + Integer.parseInt(NetworkMonitor.getCid()));
                Log.e("CellMapActivity", "getCellsInRangeCONNECTED: " + connectedCellId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A blank box means search around the device. A null position, or the text "n/a", counts
        // as no position and leads to the toast instead of a request.
        if (AppUtils.isBlank(addressInput.getText().toString())) {
            if (PositionService.getLatitude() != null && PositionService.getLongitude() != null
                    && !PositionService.getLatitude().equals("n/a") && !PositionService.getLongitude().equals("n/a")) {
                new GetCellsTask(PositionService.getLatitude(), PositionService.getLongitude())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                Toast.makeText(this, "Current position not available, please enable location or insert an address",
                        Toast.LENGTH_LONG).show();
            }
            return true;
        }
        // Digits only are taken as a cell id. That task sends the device position as the centre,
        // and onPostExecute then frames the first marker found instead of drawing a search circle.
        if (addressInput.getText().toString().matches("[0-9]+")) {
            new GetCellsTask(addressInput.getText().toString())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            // Geocoding runs here, before any task starts, and waits for the geocoder's answer.
            // getLocationFromAddress returns null when nothing matches or the lookup fails.
            LatLng position = getLocationFromAddress(getApplicationContext(), addressInput.getText().toString());
            if (position != null) {
                new GetCellsTask(String.valueOf(position.latitude), String.valueOf(position.longitude))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                Toast.makeText(this, "Address not found", Toast.LENGTH_LONG).show();
            }
        }
        return true;
    }

    /**
     * Binds the frequency drawer: eleven checkboxes, each of which only recomputes the filter flag
     * and the filter icon on click. The ticked boxes and the AND/YES/NO radios are read later, in
     * GetCellsTask.onPreExecute, so changes take effect on the next search. drawerLayout is also
     * found here, and the filter button from initViews needs it at click time.
     */
    private void initFrequencyFilters() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        andConditionRadio = (RadioButton) findViewById(R.id.condition_AND_radioButton);
        yesConditionRadio = (RadioButton) findViewById(R.id.condition_YES_radioButton);
        noConditionRadio = (RadioButton) findViewById(R.id.condition_NO_radioButton);
        checkbox2G900 = (CheckBox) findViewById(R.id.checkbox_2G_900);
        checkbox2G1800 = (CheckBox) findViewById(R.id.checkbox_2G_1800);
        checkbox3G900 = (CheckBox) findViewById(R.id.checkbox_3G_900);
        checkbox3G2100 = (CheckBox) findViewById(R.id.checkbox_3G_2100);
        checkbox4G800 = (CheckBox) findViewById(R.id.checkbox_4G_800);
        checkbox4G1400 = (CheckBox) findViewById(R.id.checkbox_4G_1400);
        checkbox4G1800 = (CheckBox) findViewById(R.id.checkbox_4G_1800);
        checkbox4G2100 = (CheckBox) findViewById(R.id.checkbox_4G_2100);
        checkbox4G2600 = (CheckBox) findViewById(R.id.checkbox_4G_2600);
        checkbox5G2100 = (CheckBox) findViewById(R.id.checkbox_5G_2100);
        checkbox5G3700 = (CheckBox) findViewById(R.id.checkbox_5G_3700);
        // All eleven listeners do the same thing, so the order of registration has no effect.
        checkbox2G1800.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CellMapActivity.this.updateFrequencyFilterState();
            }
        });
        checkbox2G900.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CellMapActivity.this.updateFrequencyFilterState();
            }
        });
        checkbox3G900.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CellMapActivity.this.updateFrequencyFilterState();
            }
        });
        checkbox3G2100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CellMapActivity.this.updateFrequencyFilterState();
            }
        });
        checkbox4G800.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CellMapActivity.this.updateFrequencyFilterState();
            }
        });
        checkbox4G1400.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CellMapActivity.this.updateFrequencyFilterState();
            }
        });
        checkbox4G1800.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CellMapActivity.this.updateFrequencyFilterState();
            }
        });
        checkbox4G2100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CellMapActivity.this.updateFrequencyFilterState();
            }
        });
        checkbox4G2600.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CellMapActivity.this.updateFrequencyFilterState();
            }
        });
        checkbox5G2100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CellMapActivity.this.updateFrequencyFilterState();
            }
        });
        checkbox5G3700.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CellMapActivity.this.updateFrequencyFilterState();
            }
        });
    }

    /**
     * Finds the search box, the range picker, the layer toggles, the list, and the connected-cell,
     * filter and follow buttons, and wires their listeners. It must run before
     * initFrequencyFilters, whose checkbox listeners use filterFrequencyButton.
     */
    private void initViews() {
        addressInput = (AutoCompleteTextView) findViewById(R.id.address_autoCompleteTextView);
        // Any editor action hides the soft keyboard. Only the Done action starts a search and
        // consumes the event.
        addressInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                try {
                    ((InputMethodManager) CellMapActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(view.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    CellMapActivity.this.searchCells();
                    return true;
                }
                return false;
            }
        });
        rangePicker = (ScrollableNumberPicker) findViewById(R.id.range_picker);
        // The range is restored from preferences, and each pick is saved back. GetAccountTask
        // later lowers it to the account maximum if needed.
        rangePicker.setValue(AppUtils.getPrefInt(getApplicationContext(), "cell_map_range"));
        rangePicker.setListener(new ScrollableNumberPickerListener() {
            @Override
            public void onNumberPicked(int value) {
                AppUtils.putPrefInt(CellMapActivity.this.getApplicationContext(), "cell_map_range", value);
            }
        });
        satelliteButton = (ImageButton) findViewById(R.id.buttonSatellite);
        gsm2GButton = (ImageButton) findViewById(R.id.show2G_imageButton);
        wcdma3GButton = (ImageButton) findViewById(R.id.show3G_imageButton);
        lte4GButton = (ImageButton) findViewById(R.id.show4G_imageButton);
        lte4GfwaButton = (ImageButton) findViewById(R.id.show4Gfwa_imageButton);
        nr5GButton = (ImageButton) findViewById(R.id.show5G_imageButton);
        nr5GadjButton = (ImageButton) findViewById(R.id.show5Gadj_imageButton);
        // Each layer button flips its switch, swaps between its coloured and plain icon, and
        // reapplies visibility to the shapes and the list.
        gsm2GButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show2G = !show2G;
                if (show2G) {
                    gsm2GButton.setImageResource(R.mipmap.gsm_purple);
                } else {
                    gsm2GButton.setImageResource(R.mipmap.gsm);
                }
                CellMapActivity.this.updateLayersVisibility();
            }
        });
        wcdma3GButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show3G = !show3G;
                if (show3G) {
                    wcdma3GButton.setImageResource(R.mipmap.wcdma_yellow);
                } else {
                    wcdma3GButton.setImageResource(R.mipmap.wcdma);
                }
                CellMapActivity.this.updateLayersVisibility();
            }
        });
        lte4GButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show4G = !show4G;
                if (show4G) {
                    lte4GButton.setImageResource(R.mipmap.lte_blue);
                } else {
                    lte4GButton.setImageResource(R.mipmap.lte);
                }
                CellMapActivity.this.updateLayersVisibility();
            }
        });
        lte4GfwaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show4Gfwa = !show4Gfwa;
                if (show4Gfwa) {
                    lte4GfwaButton.setImageResource(R.mipmap.lte_fwa_green);
                } else {
                    lte4GfwaButton.setImageResource(R.mipmap.lte_fwa_grey);
                }
                CellMapActivity.this.updateLayersVisibility();
            }
        });
        nr5GButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show5G = !show5G;
                if (show5G) {
                    nr5GButton.setImageResource(R.mipmap.newradio_orangered);
                } else {
                    nr5GButton.setImageResource(R.mipmap.newradio_grey);
                }
                CellMapActivity.this.updateLayersVisibility();
            }
        });
        nr5GadjButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show5Gadj = !show5Gadj;
                if (show5Gadj) {
                    nr5GadjButton.setImageResource(R.mipmap.newradio_adj_colored);
                } else {
                    nr5GadjButton.setImageResource(R.mipmap.newradio_adj_grey);
                }
                CellMapActivity.this.updateLayersVisibility();
            }
        });
        mapLayout = (RelativeLayout) findViewById(R.id.map_relativeLayout);
        searchLayout = (RelativeLayout) findViewById(R.id.search_relativeLayout);
        listButton = (ImageButton) findViewById(R.id.buttonList);
        // Toggles the list: the map shrinks to make room for it, or grows back to full screen
        // height.
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listVisible = !listVisible;
                if (listVisible) {
                    listButton.setImageResource(R.mipmap.ic_list_blue);
                    CellMapActivity.this.shrinkMap();
                } else {
                    listButton.setImageResource(R.mipmap.ic_list_gray);
                    CellMapActivity.this.restoreMap();
                }
            }
        });
        connectedCellButton = (ImageButton) findViewById(R.id.buttonConnectedCell);
        // The connected marker is null when the serving cell was not among the drawn cells with
        // orientation and amplitude. It is hidden when its layer is off. Only a visible marker
        // gets its info window opened and the camera moved to it.
        connectedCellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Marker marker = connectedCellMarker;
                if (marker != null) {
                    if (marker.isVisible()) {
                        connectedCellMarker.showInfoWindow();
                        animateCameraTo(String.valueOf(connectedCellMarker.getPosition().latitude),
                                String.valueOf(connectedCellMarker.getPosition().longitude));
                    } else {
                        Toast.makeText(CellMapActivity.this,
                                "Please enable the right layer to see the connected cell info", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(CellMapActivity.this, "Connected cell not found among the current ones",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        cellsListView = (ListView) findViewById(R.id.cells_listView);
        emptyListTextView = (TextView) findViewById(R.id.emptyList_textView);
        filterFrequencyButton = (ImageButton) findViewById(R.id.buttonFilterFrequency);
        filterFrequencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                } else {
                    drawerLayout.openDrawer(Gravity.END);
                }
            }
        });
        // Turning follow on frames the device and the connected cell at once, with 300 px padding
        // over two seconds. The timer repeats this on each cell change while follow stays on.
        // Without a connected cell or a device position the camera stays put. Turning follow off
        // does not move the camera.
        followCellButton = (ImageButton) findViewById(R.id.buttonFollowCell);
        followCellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (followCell) {
                    followCell = false;
                    followCellButton.setImageResource(R.mipmap.ic_follow_antenna_off);
                } else {
                    followCell = true;
                    followCellButton.setImageResource(R.mipmap.ic_follow_antenna_on);
                    try {
                        if (connectedCellPosition != null && PositionService.getLatLng() != null) {
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            builder.include(PositionService.getLatLng());
                            builder.include(connectedCellPosition);
                            mapController.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 300), 2000, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Creates the map fragment, places it into map_frameLayout with a fragment transaction, and
     * waits for the map asynchronously. Everything that needs the map is set up in onMapReady.
     * Until then mapController is null and the satellite button has no listener.
     */
    private void initMap() {
        mapFragment = MapFragment.newInstance();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                CellMapActivity.this.mapController = map;
                satelliteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int mapType = map.getMapType();
                        // The button switches only between normal and hybrid. Any other type is
                        // left as it is.
                        if (mapType != GoogleMap.MAP_TYPE_NORMAL) {
                            if (mapType == GoogleMap.MAP_TYPE_HYBRID) {
                                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                satelliteButton.setImageResource(R.mipmap.ic_satellite_off);
                            }
                        } else {
                            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            satelliteButton.setImageResource(R.mipmap.ic_satellite_on);
                        }
                    }
                });
                // Starts from a plain map with the built-in compass off and nothing drawn on it.
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.getUiSettings().setCompassEnabled(false);
                map.clear();
                // Without fine or coarse location permission, setup stops here. mapController is
                // already set, but the my-location layer, the custom info window and the
                // navigation dialog are not installed.
                if (CellMapActivity.this.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION")
                        != PackageManager.PERMISSION_GRANTED
                        && CellMapActivity.this.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION")
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                map.setMyLocationEnabled(true);
                // Builds each info window from the marker title, which drawCell fills with the
                // cell as JSON. getInfoWindow returns null, so the map keeps its default frame and
                // uses getInfoContents for the inside. Rows are filled per technology, and rows
                // not filled for a type keep their layout defaults.
                map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoContents(Marker marker) {
                        View view = CellMapActivity.this.getLayoutInflater()
                                .inflate(R.layout.info_window_marker_cellmap, null);
                        LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.layout_1);
                        LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.layout_2);
                        LinearLayout layout3 = (LinearLayout) view.findViewById(R.id.layout_3);
                        LinearLayout layout4 = (LinearLayout) view.findViewById(R.id.layout_4);
                        LinearLayout layout5 = (LinearLayout) view.findViewById(R.id.layout_5);
                        LinearLayout orientationLayout = (LinearLayout) view.findViewById(R.id.layout_7);
                        TextView label1 = (TextView) view.findViewById(R.id.label_1);
                        TextView value1 = (TextView) view.findViewById(R.id.value_1);
                        TextView label2 = (TextView) view.findViewById(R.id.label_2);
                        TextView value2 = (TextView) view.findViewById(R.id.value_2);
                        TextView label3 = (TextView) view.findViewById(R.id.label_3);
                        TextView value3 = (TextView) view.findViewById(R.id.value_3);
                        TextView label4 = (TextView) view.findViewById(R.id.label_4);
                        TextView value4 = (TextView) view.findViewById(R.id.value_4);
                        TextView label5 = (TextView) view.findViewById(R.id.label_5);
                        TextView value5 = (TextView) view.findViewById(R.id.value_5);
                        TextView label6 = (TextView) view.findViewById(R.id.label_6);
                        TextView value6 = (TextView) view.findViewById(R.id.value_6);
                        TextView label7 = (TextView) view.findViewById(R.id.label_7);
                        TextView value7 = (TextView) view.findViewById(R.id.value_7);
                        TextView label8 = (TextView) view.findViewById(R.id.label_8);
                        TextView value8 = (TextView) view.findViewById(R.id.value_8);
                        TextView label9 = (TextView) view.findViewById(R.id.label_9);
                        TextView value9 = (TextView) view.findViewById(R.id.value_9);
                        TextView label11 = (TextView) view.findViewById(R.id.label_11);
                        TextView value11 = (TextView) view.findViewById(R.id.value_11);
                        try {
                            // The marker title holds the cell serialized as JSON
                            Cell cell = new JsonMapper().fromJson(marker.getTitle(), Cell.class);
                            // The type string picks which rows are filled. A type outside the five
                            // known ones fills none of them, and the orientation row below still
                            // applies.
                            switch (cell.getType()) {
                                case "2G":
                                    label1.setText("Cell: ");
                                    value1.setText(cell.getCell());
                                    label2.setText("Site Name: ");
                                    value2.setText(cell.getNameSite());
                                    label3.setText("Site: ");
                                    value3.setText(cell.getSite());
                                    label4.setText("System: ");
                                    value4.setText(cell.getSystem());
                                    label5.setText("LAC: ");
                                    value5.setText(cell.getLac());
                                    break;
                                case "3G":
                                    label1.setText("Cell: ");
                                    value1.setText(cell.getCell());
                                    label2.setText("Site Name: ");
                                    value2.setText(cell.getNameSite());
                                    label3.setText("Site: ");
                                    value3.setText(cell.getSite());
                                    label4.setText("System: ");
                                    value4.setText(cell.getSystem());
                                    label5.setText("SC: ");
                                    value5.setText(cell.getSc());
                                    label6.setText("LAC: ");
                                    value6.setText(cell.getLac());
                                    break;
                                case "4G":
                                    label1.setText("Cell: ");
                                    value1.setText(cell.getCell());
                                    label2.setText("Site Name: ");
                                    value2.setText(cell.getNameSite());
                                    label3.setText("Frequency: ");
                                    value3.setText(cell.getFreqLte() + " MHz");
                                    label4.setText("Bandwidth: ");
                                    value4.setText(cell.getDlBandWidth() + " MHz");
                                    label5.setText("eNodeB: ");
                                    value5.setText(cell.geteNodebId());
                                    label6.setText("CID: ");
                                    value6.setText(cell.getLnCelId());
                                    label9.setText("FWA: ");
                                    value9.setText("No");
                                    label11.setText("Video Opt: ");
                                    // Capitalises the first letter, so "yes" becomes "Yes". A null
                                    // or empty value throws and lands in the catch, which returns
                                    // null.
                                    value11.setText(cell.getVideoOpt().substring(0, 1).toUpperCase()
                                            + cell.getVideoOpt().substring(1));
                                    break;
                                case "4Gfwa":
                                    label1.setText("Cell: ");
                                    value1.setText(cell.getCell());
                                    label2.setText("Site Name: ");
                                    value2.setText(cell.getNameSite());
                                    label3.setText("Frequency: ");
                                    value3.setText(cell.getFreqLte() + " MHz");
                                    label4.setText("Bandwidth: ");
                                    value4.setText(cell.getDlBandWidth() + " MHz");
                                    label5.setText("eNodeB: ");
                                    value5.setText(cell.geteNodebId());
                                    label6.setText("CID: ");
                                    value6.setText(cell.getLnCelId());
                                    label9.setText("FWA: ");
                                    value9.setText("Yes");
                                    label11.setText("Video Opt: ");
                                    value11.setText(cell.getVideoOpt().substring(0, 1).toUpperCase()
                                            + cell.getVideoOpt().substring(1));
                                    break;
                                case "5G":
                                    label1.setText("Cell: ");
                                    value1.setText(cell.getCell());
                                    label2.setText("Site Name: ");
                                    value2.setText(cell.getNameSite());
                                    label3.setText("Site: ");
                                    value3.setText(cell.getSite());
                                    label4.setText("System: ");
                                    value4.setText(cell.getSystem());
                                    label5.setText("PCI: ");
                                    value5.setText(cell.getPci());
                                    break;
                                default:
                                    break;
                            }
                            // The orientation row is hidden only when both orientation and
                            // amplitude are missing.
                            if (cell.getOrientation() == null && cell.getAmplitude() == null) {
                                orientationLayout.setVisibility(View.GONE);
                            } else {
                                orientationLayout.setVisibility(View.VISIBLE);
                                label7.setText("Orientation: ");
                                value7.setText(cell.getOrientation() + "\u00b0");
                                label8.setText("Amplitude: ");
                                value8.setText(cell.getAmplitude() + "\u00b0");
                            }
                            return view;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Returning null from getInfoContents makes the map fall back to its
                            // default info window content.
                            return null;
                        }
                    }

                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }
                });
                // Tapping an info window asks for confirmation first. On YES it opens turn-by-turn
                // navigation to the marker's position, through a google.navigation intent
                // addressed to the Maps app package.
                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(final Marker marker) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CellMapActivity.this);
                        builder.setIcon(R.mipmap.ic_route);
                        builder.setTitle("Navigator");
                        builder.setMessage("Do you want to navigate to the selected cell?");
                        builder.setCancelable(false);
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("google.navigation:q=" + marker.getPosition().latitude + ","
                                        + marker.getPosition().longitude);
                                Intent intent = new Intent("android.intent.action.VIEW", uri);
                                intent.setPackage("com.google.android.apps.maps");
                                CellMapActivity.this.startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        });
                        Dialog dialog = builder.create();
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // Attaches the fragment. getMapAsync above only registers the callback, which runs once
        // the map has been created.
        getFragmentManager().beginTransaction().replace(R.id.map_frameLayout, mapFragment).commit();
    }

    /**
     * Shows the activity over the lock screen, dismisses the keyguard, turns the screen on, and
     * keeps it on while the window is visible.
     */
    private void setWindowFlags() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns the current switch for a cell type string, and unknown types count as hidden.
     * drawCell and the sector code use it so that shapes added later start with the right
     * visibility.
     */
    private boolean isLayerVisible(String type) {
        switch (type) {
            case "2G":
                return show2G;
            case "3G":
                return show3G;
            case "4G":
                return show4G;
            case "5G":
                return show5G;
            case "4Gfwa":
                return show4Gfwa;
            default:
                return false;
        }
    }

    /**
     * Shown at creation when no magnetic field sensor exists. The map still works, but the heading
     * value is then never updated by a compass.
     */
    private void showMagneticSensorError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_warning);
        builder.setTitle("Magnetic sensor error");
        builder.setMessage("Magnetic sensor not found on your device, compass on map cannot work properly.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown instead of searching when the last known location comes from a mock provider. It is
     * not cancelable, so only OK closes it.
     */
    private void showFakeLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_fake_location);
        builder.setTitle("Fake Location");
        builder.setMessage("The use of a fake position has been detected.\nPlease disable your mock location service and retry.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every 300 ms checks the connected cell (redrawing the map when it changes) and updates the
     * line to the connected cell and the heading arrow.
     */
    private void startHeadingUpdates() {
        // Runs on every connected-cell draw. Resetting lastPosition to 0,0 makes the next tick see
        // movement and redraw. This also happens when the timer is already running and the method
        // returns below.
        lastPosition = new LatLng(0.0, 0.0);
        // -1 marks that no compass reading has arrived yet.
        headingDegrees = -1.0F;
        // Only the first call schedules a timer. Later calls only reset the two values above.
        if (refreshTask != null) {
            return;
        }
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on a background thread, so the work is posted to the main
                // looper, where map objects and toasts can be used.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks that arrive before onMapReady do nothing.
                        if (mapController == null) {
                            return;
                        }
                        String cellId = "NOT FOUND";
                        boolean cellIdRead = false;
                        boolean cellChanged = false;
                        try {
                            // Uses the same id formulas as searchCells, so the result can be
                            // compared with connectedCellId directly.
                            if (NetworkMonitor.getNetworkGenerationCode(NetworkMonitor.getNetworkTypeCode()) == 3
                                    || NetworkMonitor.getNetworkGenerationCode(NetworkMonitor.getNetworkTypeCode()) == 2) {
                                cellId = "" + (Integer.parseInt(NetworkMonitor.getLac().substring(0, 2))
                                        * 100000 + Integer.parseInt(NetworkMonitor.getCid()));
                            } else if (NetworkMonitor.getNetworkGenerationCode(NetworkMonitor.getNetworkTypeCode()) == 4) {
                                cellId = "" + (Integer.parseInt(NetworkMonitor.getLteEnb()) * 1000
                                        + Integer.parseInt(NetworkMonitor.getCid()));
                            } else {
                                cellId = "NOT FOUND";
                            }
                            // Only a successful read counts. When parsing throws, cellIdRead stays
                            // false and the failure is never taken as a cell change. A generation
                            // other than 2, 3 or 4 counts as a successful read of "NOT FOUND".
                            cellIdRead = true;
                        } catch (Exception e) {
                            cellId = "NOT FOUND";
                            e.printStackTrace();
                        }
                        // A change is any read id that differs from the stored one, including a
                        // switch to or from "NOT FOUND". The stored id is updated first so that
                        // drawCell below treats the new cell as connected.
                        if (cellIdRead && !cellId.equals(connectedCellId)) {
                            try {
                                connectedCellId = cellId;
                                connectedCellPosition = null;
                                clearConnectedCellShapes();
                                Cell cell = null;
                                // The lookup uses cells, which after updateLayersVisibility holds
                                // only cells of visible layers. A serving cell in a hidden layer
                                // is therefore handled like one that was not loaded.
                                for (Cell candidate : cells) {
                                    if (candidate.getCell().equals(cellId)) {
                                        cell = candidate;
                                        break;
                                    }
                                }
                                // When the new serving cell is not among the loaded cells, the
                                // previously connected cell is redrawn at its index in the last
                                // response without the large sectors. The heading line also goes
                                // back to its default length of 100.
                                if (cell == null) {
                                    // Redraw the previously connected cell as a normal one
                                    int previousIndex = selectedCellIndex;
                                    clearConnectedCellShapes();
                                    if (connectedCellMarker != null) {
                                        connectedCellMarker.remove();
                                        connectedCellMarker = null;
                                        // The old connected marker is removed and its cell
                                        // redrawn. Since connectedCellId already holds the new id,
                                        // drawCell draws it as an ordinary cell with its small
                                        // sector. Nothing is redrawn when no connected marker
                                        // existed.
                                        drawCell(responseCells.get(previousIndex), mapController, previousIndex);
                                    }
                                    connectedCellPosition = null;
                                    // Back to the default arrow length used when no cell is
                                    // connected.
                                    headingLineLength = 100;
                                    Toast.makeText(CellMapActivity.this,
                                            "Cell Changed!\nCell not found among the current ones", Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    // The new cell's position feeds both the device-to-cell line
                                    // and the arrow length. A device position that is null or not
                                    // a number throws while it is parsed. The outer catch then
                                    // skips the rest of this branch, with connectedCellId already
                                    // changed and cellChanged still false.
                                    connectedCellPosition = new LatLng(Double.valueOf(cell.getLatitude()),
                                            Double.valueOf(cell.getLongitude()));
                                    double latitude = Double.valueOf(PositionService.getLatitude());
                                    double longitude = Double.valueOf(PositionService.getLongitude());
                                    LatLng cellPosition = connectedCellPosition;
                                    // Example: a distance of 801.7 gives (int) 801.7 = 801, then
                                    // 801 / 2 = 400 in integer division.
                                    headingLineLength = (int) AppUtils.getDistance(latitude, longitude,
                                            cellPosition.latitude, cellPosition.longitude) / 2;
                                    Marker marker = connectedCellMarker;
                                    if (marker != null) {
                                        marker.remove();
                                    }
                                    // previousIndex must be read before drawCell, because drawing
                                    // the new connected cell overwrites selectedCellIndex. The new
                                    // cell is drawn first so it gets the connected drawing, and
                                    // the previous one is then redrawn as ordinary.
                                    int previousIndex = selectedCellIndex;
                                    connectedCellId = cell.getCell();
                                    // When the device position is known, drawCell also calls
                                    // startHeadingUpdates. Since the timer is already running,
                                    // that call only resets lastPosition and headingDegrees.
                                    drawCell(cell, mapController, responseCells.indexOf(cell));
                                    drawCell(responseCells.get(previousIndex), mapController, previousIndex);
                                    Toast.makeText(CellMapActivity.this,
                                            "Cell Changed!\n" + cell.getNameSite() + "(" + cell.getCell() + ")",
                                            Toast.LENGTH_SHORT).show();
                                    // With follow on, the camera reframes on the device and the
                                    // new cell, just as the follow button does.
                                    if (followCell) {
                                        try {
                                            if (connectedCellPosition != null && PositionService.getLatLng() != null) {
                                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                                builder.include(PositionService.getLatLng());
                                                builder.include(connectedCellPosition);
                                                mapController.animateCamera(
                                                        CameraUpdateFactory.newLatLngBounds(builder.build(), 300), 2000, null);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Set in both branches, so the line and arrow are redrawn on this
                                // tick even when the device has not moved.
                                cellChanged = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // Without a device position nothing is drawn, and lastPosition and
                            // lastHeadingDegrees keep their old values.
                            if (PositionService.getLatLng() == null) {
                                return;
                            }
                            // The comparison is exact, so any change in either coordinate counts
                            // as movement.
                            boolean positionMoved = lastPosition.latitude != PositionService.getLatLng().latitude
                                    || lastPosition.longitude != PositionService.getLatLng().longitude;
                            // The device-to-cell line is created on first need and moved while a
                            // cell is connected. When there is none, it is hidden rather than
                            // removed.
                            if (positionMoved || cellChanged) {
                                Polyline line = connectionPolyline;
                                if (line == null) {
                                    if (connectedCellPosition != null) {
                                        connectionPolyline = mapController.addPolyline(new PolylineOptions()
                                                .add(PositionService.getLatLng(), connectedCellPosition).width(8.0F)
                                                .color(Color.BLUE));
                                    }
                                } else if (connectedCellPosition != null) {
                                    List<LatLng> points = new ArrayList<>();
                                    points.add(PositionService.getLatLng());
                                    points.add(connectedCellPosition);
                                    connectionPolyline.setPoints(points);
                                    connectionPolyline.setVisible(true);
                                } else {
                                    line.setVisible(false);
                                }
                                // Stored here; the check below uses the movement found above.
                                lastPosition = PositionService.getLatLng();
                            }
                            // Skips drawing when the device did not move, the rounded heading is
                            // unchanged and the cell did not change. Example: with 123 stored, a
                            // new 123.4 rounds to 123 and skips, while 123.6 rounds to 124 and
                            // redraws.
                            if (!positionMoved
                                    && lastHeadingDegrees == Math.round(headingDegrees) && !cellChanged) {
                                return;
                            }
                            // The arrow exists only while a serving cell id is known, and "NOT
                            // FOUND" removes it. Its end point comes from
                            // AppUtils.getDestinationPoint, given the device position,
                            // headingLineLength and headingDegrees.
                            if (!cellId.equals("NOT FOUND")) {
                                // Created once, with a green arrow cap. The points set just below
                                // overwrite the ones given here on the same tick.
                                if (headingPolyline == null) {
                                    GoogleMap map = mapController;
                                    PolylineOptions options = new PolylineOptions();
                                    LatLng[] points = new LatLng[2];
                                    points[0] = PositionService.getLatLng();
                                    LatLng position = PositionService.getLatLng();
                                    points[1] = AppUtils.getDestinationPoint(position, headingLineLength, headingDegrees);
                                    headingPolyline = map.addPolyline(options.add(points).width(9.0F).color(Color.GREEN));
                                    headingPolyline.setEndCap(new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.arrow_green),
                                            110.0F));
                                }
                                List<LatLng> points = new ArrayList<>();
                                points.add(PositionService.getLatLng());
                                LatLng position = PositionService.getLatLng();
                                points.add(AppUtils.getDestinationPoint(position, headingLineLength, headingDegrees));
                                headingPolyline.setPoints(points);
                            } else {
                                try {
                                    Polyline line = headingPolyline;
                                    if (line != null) {
                                        line.remove();
                                        headingPolyline = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure in the drawing block ends the tick without storing the
                            // position or heading, so the next tick tries again.
                            return;
                        }
                        try {
                            // Stored after every tick that gets this far, including ticks that
                            // only removed the arrow.
                            lastPosition = PositionService.getLatLng();
                            lastHeadingDegrees = Math.round(headingDegrees);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // First tick runs at once, then every 300 ms. The task and timer are cancelled in onDestroy.
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(refreshTask, 0L, 300L);
    }

    /**
     * The filter counts as active when at least one of the eleven frequency boxes is ticked, and
     * the icon mirrors that. The AND/YES/NO radios do not affect this flag.
     */
    private void updateFrequencyFilterState() {
        if (!checkbox2G900.isChecked() && !checkbox2G1800.isChecked() && !checkbox3G900.isChecked()
                && !checkbox3G2100.isChecked() && !checkbox4G800.isChecked() && !checkbox4G1400.isChecked()
                && !checkbox4G1800.isChecked() && !checkbox4G2100.isChecked() && !checkbox4G2600.isChecked()
                && !checkbox5G2100.isChecked() && !checkbox5G3700.isChecked()) {
            frequencyFilterActive = false;
            filterFrequencyButton.setImageResource(R.mipmap.ic_filter_freq_off);
        } else {
            frequencyFilterActive = true;
            filterFrequencyButton.setImageResource(R.mipmap.ic_filter_freq_on);
        }
    }

    /**
     * Removes the large connected-cell shapes from the map and starts new empty lists. The layer
     * lists still hold these removed shapes. Null entries are skipped.
     */
    public void clearConnectedCellShapes() {
        for (Polyline line : connectedPolylines) {
            if (line != null) {
                line.remove();
            }
        }
        for (Polygon polygon : connectedPolygons) {
            if (polygon != null) {
                polygon.remove();
            }
        }
        for (Circle circle : connectedCircles) {
            if (circle != null) {
                circle.remove();
            }
        }
        connectedPolylines = new ArrayList<>();
        connectedPolygons = new ArrayList<>();
        connectedCircles = new ArrayList<>();
    }

    /**
     * Draws one adjacency as a line from the 4G site to the 5G site, filed by its fwa field, where
     * only the exact value "yes" counts as FWA. Its first visibility uses only the adjacency
     * switch, and updateLayersVisibility later applies the full rule. Coordinates that do not
     * parse throw to the caller, which then skips that adjacency.
     */
    public void drawAdjacency(CellAdj adj, GoogleMap map) {
        Polyline line = map.addPolyline(new PolylineOptions()
                .add(new LatLng(Double.valueOf(adj.getLatitude4G()), Double.valueOf(adj.getLongitude4G())),
                        new LatLng(Double.valueOf(adj.getLatitude5G()), Double.valueOf(adj.getLongitude5G())))
                .width(8.0F).color(Color.rgb(240, 90, 31)).visible(show5Gadj));
        if ("yes".equals(adj.getFwa())) {
            adjFwaPolylines.add(line);
        } else {
            adjPolylines.add(line);
        }
    }

    /**
     * Draws one cell. The marker is coloured by technology, carries the cell as JSON in its title,
     * and is recorded in its layer list, in markersByIndex and in the bounds. With orientation and
     * amplitude, it adds either the connected cell's large sectors, starting the compass and
     * timer, or a small sector or circle of radius 200. index is the cell's position in
     * responseCells.
     */
    public void drawCell(Cell cell, GoogleMap map, int index) {
        // Fallback icon for unknown types. The connected cell also uses this icon.
        BitmapDescriptor icon = AppUtils.getMarkerIcon(getApplicationContext(), R.drawable.ic_antenna_green, 70);
        String cellJson = new JsonMapper().toJson(cell);
        switch (cell.getType()) {
            case "2G":
                icon = AppUtils.getMarkerIcon(getApplicationContext(), R.drawable.ic_antenna_purple, 70);
                break;
            case "3G":
                icon = AppUtils.getMarkerIcon(getApplicationContext(), R.drawable.ic_antenna_yellow, 70);
                break;
            case "4G":
                icon = AppUtils.getMarkerIcon(getApplicationContext(), R.drawable.ic_antenna_blue, 70);
                break;
            case "5G":
                icon = AppUtils.getMarkerIcon(getApplicationContext(), R.drawable.ic_antenna_orangered, 70);
                break;
            case "4Gfwa":
                icon = AppUtils.getMarkerIcon(getApplicationContext(), R.drawable.ic_antenna_green_dark, 70);
                break;
            default:
                break;
        }
        // The connected cell gets the plain green icon whatever its technology.
        BitmapDescriptor markerIcon = cell.getCell().equals(connectedCellId)
                ? AppUtils.getMarkerIcon(getApplicationContext(), R.drawable.ic_antenna_green, 70) : icon;
        // Marker visibility follows the current switch for its type, so cells of hidden layers are
        // drawn hidden.
        Marker marker = map.addMarker(new MarkerOptions()
                .position(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())))
                .title(cellJson).icon(markerIcon).visible(isLayerVisible(cell.getType())));
        // A later draw with the same index replaces the stored marker, as happens when the timer
        // redraws a cell.
        markersByIndex.put(index, marker);
        // Only the five known types join a layer list and the bounds. A marker of any other type
        // stays on the map and is never toggled.
        switch (cell.getType()) {
            case "2G":
                markers2G.add(marker);
                boundsBuilder.include(marker.getPosition());
                break;
            case "3G":
                markers3G.add(marker);
                boundsBuilder.include(marker.getPosition());
                break;
            case "4G":
                markers4G.add(marker);
                boundsBuilder.include(marker.getPosition());
                break;
            case "5G":
                markers5G.add(marker);
                boundsBuilder.include(marker.getPosition());
                break;
            case "4Gfwa":
                markers4Gfwa.add(marker);
                boundsBuilder.include(marker.getPosition());
                break;
            default:
                break;
        }
        // Without both orientation and amplitude, only the marker is drawn. Such a cell is never
        // taken as the connected one, even when its id matches.
        if (cell.getOrientation() != null && cell.getAmplitude() != null) {
            // The connected cell is drawn with the large sectors instead of the small one. The
            // method returns after setting up the compass and timer.
            if (cell.getCell().equals(connectedCellId)) {
                connectedCellMarker = marker;
                selectedCellIndex = index;
                drawConnectedCellSectors(map, cell, cell.getOrientation(), cell.getAmplitude());
                try {
                    // The compass is started once, and only when a magnetometer exists. Otherwise
                    // headingDegrees keeps its last value, initially -1.
                    if (hasMagnetometer && headingSensor == null) {
                        headingSensor = new CompassSensor(this);
                        headingSensor.setListener(createHeadingListener());
                        headingSensor.start();
                    }
                    // Everything below needs a device position. When PositionService.getLatLng is
                    // null, the exception skips the arrow length and startHeadingUpdates, so the
                    // timer starts only on a later connected-cell draw.
                    this.connectedCellPosition = new LatLng(Double.valueOf(cell.getLatitude()),
                            Double.valueOf(cell.getLongitude()));
                    double latitude = PositionService.getLatLng().latitude;
                    double longitude = PositionService.getLatLng().longitude;
                    LatLng cellPosition = this.connectedCellPosition;
                    headingLineLength = (int) AppUtils.getDistance(latitude, longitude, cellPosition.latitude,
                            cellPosition.longitude) / 2;
                    startHeadingUpdates();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // The sector spans half the amplitude on either side of the orientation. Example:
            // orientation 120 and amplitude 60 give 90 to 150.
            double startAngle = Double.valueOf(cell.getOrientation()) - Double.valueOf(cell.getAmplitude()) / 2.0;
            double endAngle = Double.valueOf(cell.getOrientation()) + Double.valueOf(cell.getAmplitude()) / 2.0;
            // Single radius. The same value is the circle radius for full-circle cells, which the
            // map takes in metres.
            double[] radii = {200.0};
            // One fill per technology, picked by colorIndex: 0 for 2G and unknown types, 1 for 3G,
            // 2 for 4G, 3 for 4Gfwa, 4 for 5G.
            int[] colors = {Color.argb(60, 140, 82, 218), Color.argb(60, 255, 255, 0), Color.argb(60, 129, 212, 250),
                    Color.argb(60, 0, 56, 71), Color.argb(60, 240, 90, 31)};
            int colorIndex;
            switch (cell.getType()) {
                case "3G":
                    colorIndex = 1;
                    break;
                case "4G":
                    colorIndex = 2;
                    break;
                case "5G":
                    colorIndex = 4;
                    break;
                case "4Gfwa":
                    colorIndex = 3;
                    break;
                case "2G":
                default:
                    colorIndex = 0;
                    break;
            }
            // An amplitude of exactly 360 draws a circle. Any other value draws edge lines and a
            // wedge.
            if (Double.valueOf(cell.getAmplitude()).doubleValue() != 360.0) {
                // The edge lines reach 50 beyond the wedge radius, 250 in all, so they stick out
                // past the arc.
                Polyline startEdge = map.addPolyline(new PolylineOptions()
                        .add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())),
                                MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()),
                                        Double.valueOf(cell.getLongitude()), radii[0] + 50.0, startAngle))
                        .width(4.0F).color(Color.GRAY).visible(isLayerVisible(cell.getType())));
                Polyline endEdge = map.addPolyline(new PolylineOptions()
                        .add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())),
                                MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()),
                                        Double.valueOf(cell.getLongitude()), radii[0] + 50.0, endAngle))
                        .width(4.0F).color(Color.GRAY).visible(isLayerVisible(cell.getType())));
                switch (cell.getType()) {
                    case "2G":
                        polylines2G.add(startEdge);
                        polylines2G.add(endEdge);
                        break;
                    case "3G":
                        polylines3G.add(startEdge);
                        polylines3G.add(endEdge);
                        break;
                    case "4G":
                        polylines4G.add(startEdge);
                        polylines4G.add(endEdge);
                        break;
                    case "5G":
                        polylines5G.add(startEdge);
                        polylines5G.add(endEdge);
                        break;
                    case "4Gfwa":
                        polylines4Gfwa.add(startEdge);
                        polylines4Gfwa.add(endEdge);
                        break;
                    default:
                        break;
                }
                // Runs once, for the single radius.
                for (int i = 0; i < 1; i++) {
                    ArrayList<LatLng> points = new ArrayList<>();
                    points.add(new LatLng(Double.valueOf(cell.getLatitude()).doubleValue(),
                            Double.valueOf(cell.getLongitude()).doubleValue()));
                    points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()).doubleValue(),
                            Double.valueOf(cell.getLongitude()).doubleValue(), radii[i], startAngle));
                    // Adds arc points every 2 degrees from the start angle, then the exact end
                    // angle. For 90 to 150 the list holds the centre, 90, then 90 to 148 in 30
                    // steps, then 150: 33 points in all. The polygon closes back to the centre.
                    for (double angle = startAngle; angle < endAngle; angle += 2.0) {
                        points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()).doubleValue(),
                                Double.valueOf(cell.getLongitude()).doubleValue(), radii[i], angle));
                    }
                    points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()).doubleValue(),
                            Double.valueOf(cell.getLongitude()).doubleValue(), radii[i], endAngle));
                    Polygon sector = map.addPolygon(new PolygonOptions().addAll(points).fillColor(colors[colorIndex]).strokeWidth(0.0F)
                            .visible(isLayerVisible(cell.getType())));
                    switch (cell.getType()) {
                        case "2G":
                            polygons2G.add(sector);
                            break;
                        case "3G":
                            polygons3G.add(sector);
                            break;
                        case "4G":
                            polygons4G.add(sector);
                            break;
                        case "5G":
                            polygons5G.add(sector);
                            break;
                        case "4Gfwa":
                            polygons4Gfwa.add(sector);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                for (int i = 0; i < 1; i++) {
                    ArrayList<LatLng> points = new ArrayList<>();
                    points.add(new LatLng(Double.valueOf(cell.getLatitude()).doubleValue(),
                            Double.valueOf(cell.getLongitude()).doubleValue()));
                    points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()).doubleValue(),
                            Double.valueOf(cell.getLongitude()).doubleValue(), radii[i], startAngle));
                    for (double angle = startAngle; angle < endAngle; angle += 2.0) {
                        points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()).doubleValue(),
                                Double.valueOf(cell.getLongitude()).doubleValue(), radii[i], angle));
                    }
                    points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()).doubleValue(),
                            Double.valueOf(cell.getLongitude()).doubleValue(), radii[i], endAngle));
                    int circleColorIndex;
                    switch (cell.getType()) {
                        case "3G":
                            circleColorIndex = 1;
                            break;
                        case "4G":
                            circleColorIndex = 2;
                            break;
                        case "5G":
                            circleColorIndex = 4;
                            break;
                        case "4Gfwa":
                            circleColorIndex = 3;
                            break;
                        case "2G":
                        default:
                            circleColorIndex = 0;
                            break;
                    }
                    // Full-circle cells get a filled circle of the same radius and colour, with no
                    // edge lines.
                    Circle circle = map.addCircle(new CircleOptions()
                            .center(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())))
                            .radius(radii[i]).fillColor(colors[circleColorIndex]).strokeWidth(0.0F).visible(isLayerVisible(cell.getType())));
                    switch (cell.getType()) {
                        case "2G":
                            circles2G.add(circle);
                            break;
                        case "3G":
                            circles3G.add(circle);
                            break;
                        case "4G":
                            circles4G.add(circle);
                            break;
                        case "5G":
                            circles5G.add(circle);
                            break;
                        case "4Gfwa":
                            circles4Gfwa.add(circle);
                            break;
                        default:
                            break;
                    }
                }
            }
            return;
        }
    }

    /**
     * Draws the connected cell's coverage as five nested wedges, or as circles when the amplitude
     * is 360, with radii from 1250 down to 250. Each shape goes into the connected lists, so a
     * cell change can remove it, and into the layer lists, so the toggles reach it.
     */
    public void drawConnectedCellSectors(GoogleMap map, Cell cell, String orientation, String amplitude) {
        double startAngle = Double.valueOf(orientation) - Double.valueOf(amplitude) / 2.0;
        double endAngle = Double.valueOf(orientation) + Double.valueOf(amplitude) / 2.0;
        // Radius and fill are matched by position. The outermost wedge is the most transparent and
        // each inner one is more opaque. They are drawn largest first, so the smaller ones lie on
        // top.
        double[] radii = {1250.0, 1000.0, 750.0, 500.0, 250.0};
        int[] colors = {Color.argb(30, 191, 54, 12), Color.argb(40, 255, 179, 0), Color.argb(50, 255, 235, 59),
                Color.argb(70, 76, 175, 80), Color.argb(90, 129, 212, 250)};
        // Same rule as in drawCell: exactly 360 gives circles, and any other amplitude gives edge
        // lines and wedges.
        if (Double.valueOf(amplitude).doubleValue() != 360.0) {
            PolylineOptions startOptions = new PolylineOptions();
            LatLng[] startPoints = new LatLng[2];
            startPoints[0] = new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()));
            startPoints[1] = MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()),
                    Double.valueOf(cell.getLongitude()), 1300.0, startAngle);
            Polyline startEdge = map.addPolyline(startOptions.add(startPoints).width(5.0F).color(Color.LTGRAY)
                    .visible(isLayerVisible(cell.getType())));
            PolylineOptions endOptions = new PolylineOptions();
            LatLng[] endPoints = new LatLng[2];
            endPoints[0] = new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()));
            endPoints[1] = MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()),
                    Double.valueOf(cell.getLongitude()), 1300.0, endAngle);
            Polyline endEdge = map.addPolyline(endOptions.add(endPoints).width(5.0F).color(Color.LTGRAY)
                    .visible(isLayerVisible(cell.getType())));
            // The edges reach 1300, just past the outermost wedge at 1250.
            connectedPolylines.add(startEdge);
            connectedPolylines.add(endEdge);
            switch (cell.getType()) {
                case "2G":
                    polylines2G.add(startEdge);
                    polylines2G.add(endEdge);
                    break;
                case "3G":
                    polylines3G.add(startEdge);
                    polylines3G.add(endEdge);
                    break;
                case "4G":
                    polylines4G.add(startEdge);
                    polylines4G.add(endEdge);
                    break;
                case "5G":
                    polylines5G.add(startEdge);
                    polylines5G.add(endEdge);
                    break;
                case "4Gfwa":
                    polylines4Gfwa.add(startEdge);
                    polylines4Gfwa.add(endEdge);
                    break;
                default:
                    break;
            }
            for (int i = 0; i < 5; i++) {
                ArrayList<LatLng> points = new ArrayList<>();
                points.add(new LatLng(Double.valueOf(cell.getLatitude()).doubleValue(),
                        Double.valueOf(cell.getLongitude()).doubleValue()));
                points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()).doubleValue(),
                        Double.valueOf(cell.getLongitude()).doubleValue(), radii[i], startAngle));
                for (double angle = startAngle; angle < endAngle; angle += 2.0) {
                    points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()).doubleValue(),
                            Double.valueOf(cell.getLongitude()).doubleValue(), radii[i], angle));
                }
                points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()).doubleValue(),
                        Double.valueOf(cell.getLongitude()).doubleValue(), radii[i], endAngle));
                // The fill follows the ring index i, not the technology.
                Polygon sector = map.addPolygon(new PolygonOptions().addAll(points).fillColor(colors[i]).strokeWidth(0.0F)
                        .visible(isLayerVisible(cell.getType())));
                connectedPolygons.add(sector);
                switch (cell.getType()) {
                    case "2G":
                        polygons2G.add(sector);
                        break;
                    case "3G":
                        polygons3G.add(sector);
                        break;
                    case "4G":
                        polygons4G.add(sector);
                        break;
                    case "5G":
                        polygons5G.add(sector);
                        break;
                    case "4Gfwa":
                        polygons4Gfwa.add(sector);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Full-circle case: all five circles use the same fill, chosen by technology from this
            // method's five colours. Only their overlap darkens toward the centre.
            for (int i = 0; i < 5; i++) {
                ArrayList<LatLng> points = new ArrayList<>();
                points.add(new LatLng(Double.valueOf(cell.getLatitude()).doubleValue(),
                        Double.valueOf(cell.getLongitude()).doubleValue()));
                points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()).doubleValue(),
                        Double.valueOf(cell.getLongitude()).doubleValue(), radii[i], startAngle));
                for (double angle = startAngle; angle < endAngle; angle += 2.0) {
                    points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()).doubleValue(),
                            Double.valueOf(cell.getLongitude()).doubleValue(), radii[i], angle));
                }
                points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()).doubleValue(),
                        Double.valueOf(cell.getLongitude()).doubleValue(), radii[i], endAngle));
                int colorIndex;
                switch (cell.getType()) {
                    case "3G":
                        colorIndex = 1;
                        break;
                    case "4G":
                        colorIndex = 2;
                        break;
                    case "5G":
                        colorIndex = 4;
                        break;
                    case "4Gfwa":
                        colorIndex = 3;
                        break;
                    case "2G":
                    default:
                        colorIndex = 0;
                        break;
                }
                Circle circle = map.addCircle(new CircleOptions()
                        .center(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())))
                        .radius(radii[i]).fillColor(colors[colorIndex]).strokeWidth(0.0F)
                        .visible(isLayerVisible(cell.getType())));
                connectedCircles.add(circle);
                switch (cell.getType()) {
                    case "2G":
                        circles2G.add(circle);
                        break;
                    case "3G":
                        circles3G.add(circle);
                        break;
                    case "4G":
                        circles4G.add(circle);
                        break;
                    case "5G":
                        circles5G.add(circle);
                        break;
                    case "4Gfwa":
                        circles4Gfwa.add(circle);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Marks the search centre with a default marker and a translucent green disc of the search
     * radius. These shapes go into no list, so the layer toggles leave them alone and only the
     * next map.clear removes them. A null map or unparsable coordinates end in the catch.
     */
    public void drawSearchCenter(String latitude, String longitude, Double radius, GoogleMap map) {
        if (latitude != null && longitude != null) {
            try {
                map.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(latitude), Double.valueOf(longitude))));
                map.addCircle(new CircleOptions().center(new LatLng(Double.valueOf(latitude), Double.valueOf(longitude)))
                        .radius(radius).fillColor(Color.argb(20, 50, 205, 50)).strokeWidth(0.0F));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Geocodes an address, asking for up to five matches and using the first. A null result, an
     * empty list (get(0) throws) and a failed lookup all return null.
     */
    public LatLng getLocationFromAddress(Context context, String address) {
        Geocoder geocoder = new Geocoder(context);
        LatLng position = null;
        try {
            List<Address> addresses = geocoder.getFromLocationName(address, 5);
            if (addresses == null) {
                return null;
            }
            Address found = addresses.get(0);
            position = new LatLng(found.getLatitude(), found.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    /**
     * Animates the map area over 300 ms back to MainActivity.screenHeight.
     */
    public void restoreMap() {
        Animation animation = new ResizeAnimation(mapLayout, MainActivity.screenHeight);
        animation.setDuration(300L);
        mapLayout.startAnimation(animation);
    }

    public void shrinkMap() {
        // The shrunk height is 45 percent of the screen. Example: a screen height of 2000 gives
        // (int) 1800.0 / 2 = 900.
        Animation animation = new ResizeAnimation(mapLayout, (int) (MainActivity.screenHeight * 0.9) / 2);
        animation.setDuration(300L);
        mapLayout.startAnimation(animation);
    }

    /**
     * Sets up the screen in this order: layout, up navigation, window flags, views, frequency
     * drawer, map, the account request, and finally the magnetometer check. initViews must come
     * before initFrequencyFilters. Both must come before any task, since the tasks read the
     * picker, the radios and the checkboxes.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_cells_map);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setWindowFlags();
        initViews();
        initFrequencyFilters();
        initMap();
        // Loads the account limits and allowed layers in the background while the map initialises.
        new GetAccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The magnetic field sensor alone decides hasMagnetometer.
        hasMagnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (!hasMagnetometer) {
            showMagneticSensorError();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cells_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the periodic refresh and the compass so no further ticks or readings arrive after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            TimerTask task = this.refreshTask;
            if (task != null) {
                task.cancel();
            }
            Timer timer = this.refreshTimer;
            if (timer != null) {
                timer.cancel();
            }
            if (headingSensor != null) {
                headingSensor.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Home goes back. The search item starts a search and closes the filter drawer. Any other item
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != android.R.id.home) {
            if (itemId != R.id.action_search) {
                return super.onOptionsItemSelected(item);
            }
            // When the account does not allow address search, the search needs location permission
            // and a real location. Without permission the item is consumed and nothing happens.
            // Otherwise the last known location is fetched and checked for a mock provider first.
            if (!AppUtils.getPrefBoolean(getApplicationContext(), "cell_map_search")) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                        != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION")
                        != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
                // Without address search, refuse to search around a mocked position
                LocationServices.getFusedLocationProviderClient(getApplicationContext()).getLastLocation()
                        .addOnCompleteListener(new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(Task<Location> task) {
                                try {
                                    if (task.isSuccessful()) {
                                        // A successful task with no location makes getResult()
                                        // null here. The exception is caught and no search starts.
                                        if (task.getResult().isFromMockProvider()) {
                                            CellMapActivity.this.showFakeLocationDialog();
                                        } else {
                                            CellMapActivity.this.searchCells();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } else {
                // With address search allowed, the search runs at once, with no mock check.
                searchCells();
            }
            // The drawer closes right after the search has been started, not after it finishes.
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
            }
            return true;
        }
        onBackPressed();
        return true;
    }

    /**
     * The compass only writes the heading. The timer decides when to redraw with it.
     */
    private CompassSensor.CompassListener createHeadingListener() {
        return new CompassSensor.CompassListener() {
            @Override
            public void onHeadingChanged(float heading) {
                CellMapActivity.this.headingDegrees = heading;
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * List rows for cells: technology icon, id, site name and a trimmed distance. Tapping a row
     * moves the camera to the cell and opens its marker's info window.
     */
    private class CellsAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private List<Cell> items;

        public CellsAdapter(List<Cell> items) {
            this.items = items;
            inflater = (LayoutInflater) CellMapActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Rows are recycled. A new view is inflated only when none is passed in, and every field
         * and the click listener are set again on each call.
         */
        @Override
        public View getView(final int position, View view, ViewGroup group) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_list_cellsmap, null);
            }
            try {
                ImageView technologyImage = (ImageView) view.findViewById(R.id.technology_imageView);
                ((TextView) view.findViewById(R.id.cell_textView)).setText(items.get(position).getCell());
                ((TextView) view.findViewById(R.id.nameSite_textView)).setText(items.get(position).getNameSite());
                switch (items.get(position).getType()) {
                    case "2G":
                        technologyImage.setImageResource(R.mipmap.gsm_purple);
                        break;
                    case "3G":
                        technologyImage.setImageResource(R.mipmap.wcdma_yellow);
                        break;
                    case "4G":
                        technologyImage.setImageResource(R.mipmap.lte_blue);
                        break;
                    case "4Gfwa":
                        technologyImage.setImageResource(R.mipmap.lte_fwa_green);
                        break;
                    case "5G":
                        technologyImage.setImageResource(R.mipmap.newradio_orangered);
                        break;
                    default:
                        break;
                }
                // The listener is replaced on each bind so it captures this row's position. If no
                // marker is stored for that cell, the lookup throws and only the camera moves.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // The camera moves even when the marker lookup below fails.
                        CellMapActivity.this.animateCameraTo(items.get(position).getLatitude(),
                                items.get(position).getLongitude());
                        try {
                            markersByIndex.get(responseCells.indexOf(items.get(position))).showInfoWindow();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                RelativeLayout distanceLayout = (RelativeLayout) view.findViewById(R.id.distance_relativeLayout);
                TextView distanceText = (TextView) view.findViewById(R.id.distance_textView);
                // Hides the whole distance row when the value is null.
                if (items.get(position).getDistance() != null) {
                    distanceLayout.setVisibility(View.VISIBLE);
                    String distance = items.get(position).getDistance();
                    // Keep at most three decimals
                    int dotIndex = items.get(position).getDistance().indexOf('.');
                    // Text is cut, without rounding, three characters after the dot. Example:
                    // "1.234567" shows as "1.234 km", "0.5" as "0.5 km", and "12" as "12 km".
                    distanceText.setText((dotIndex >= 0
                            ? items.get(position).getDistance().substring(0, Math.min(dotIndex + 4, distance.length()))
                            : distance) + " km");
                } else {
                    distanceLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * One search request. onPreExecute reads the form, preferences and checkboxes on the UI thread
     * and shows a progress dialog. doInBackground posts the parameters, and onPostExecute clears
     * and redraws the map and list. An AsyncTask runs only once, so the frequency lists start
     * empty for each search.
     */
    private class GetCellsTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String idLicense;
        String distance;
        String domain;
        String user;
        String idClient;
        String url;
        String layers;
        ServerResponseCellMap response;
        String videoOpt;
        /**
         * Frequency names from the ticked checkboxes, sent as JSON arrays only while the filter is
         * active.
         */
        ArrayList<String> frequencies2G = new ArrayList<>();
        ArrayList<String> frequencies3G = new ArrayList<>();
        ArrayList<String> frequencies4G = new ArrayList<>();
        ArrayList<String> frequencies5G = new ArrayList<>();
        /**
         * True when the AND radio is checked.
         */
        boolean matchExactly = false;
        String cellId;
        String latitude;
        String longitude;

        /**
         * Search by cell id. latitude and longitude stay null, the device position is sent as the
         * centre, and no search circle is drawn.
         */
        public GetCellsTask(String cellId) {
            this.cellId = cellId;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> map = new HashMap<>();
            // Request parameters. "distance" is the picker value, and "arrayLayers" is the layer
            // list stored by GetAccountTask.
            map.put("action", "getCellsForMapNewAdjacents");
            map.put("idLicense", idLicense);
            map.put("idClient", idClient);
            map.put("distance", distance);
            map.put("arrayLayers", layers);
            map.put("domain", domain);
            map.put("user", user);
            map.put("latitudeDevice", PositionService.getLatitude());
            map.put("longitudeDevice", PositionService.getLongitude());
            // In a cell-id search the device position is sent twice, once as the device and once
            // as the centre.
            if (cellId != null) {
                map.put("latitude", PositionService.getLatitude());
                map.put("longitude", PositionService.getLongitude());
                map.put("cellId", cellId);
            } else {
                map.put("latitude", latitude);
                map.put("longitude", longitude);
            }
            if (CellMapActivity.this.frequencyFilterActive) {
                map.put("frequencies2", new JsonMapper().toJson(frequencies2G));
                map.put("frequencies3", new JsonMapper().toJson(frequencies3G));
                map.put("frequencies4", new JsonMapper().toJson(frequencies4G));
                map.put("frequencies5", new JsonMapper().toJson(frequencies5G));
                map.put("matchExactly", String.valueOf(matchExactly));
            }
            // Sent only when YES or NO is checked. With neither checked, the parameter is left
            // out.
            String videoOptValue = videoOpt;
            if (videoOptValue != null) {
                map.put("videoOpt", videoOptValue);
            }
            try {
                // HttpUtil.post returns a map holding the status code and body as strings. Only a
                // "200" body is parsed; other codes give "error " plus the code, and any exception
                // gives "error".
                Map result = HttpUtil.post(url, map);
                if (((String) result.get("codeResponse")).equals("200")) {
                    response = new JsonMapper().fromJson((String) result.get("bodyResponse"),
                            ServerResponseCellMap.class);
                    return "OK";
                }
                return "error " + (String) result.get("codeResponse");
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("CellMapActivity",
                    "onPostExecute: \n \n -----------------------------------------------: \n \n " + result);
            // Every shape and cell list is replaced before map.clear, so the previous search's
            // shapes leave the lists as they leave the map. This runs even when the request
            // failed.
            markers2G = new ArrayList<>();
            polylines2G = new ArrayList<>();
            polygons2G = new ArrayList<>();
            circles2G = new ArrayList<>();
            markers3G = new ArrayList<>();
            polylines3G = new ArrayList<>();
            polygons3G = new ArrayList<>();
            circles3G = new ArrayList<>();
            markers4G = new ArrayList<>();
            polylines4G = new ArrayList<>();
            polygons4G = new ArrayList<>();
            circles4G = new ArrayList<>();
            markers4Gfwa = new ArrayList<>();
            polylines4Gfwa = new ArrayList<>();
            polygons4Gfwa = new ArrayList<>();
            circles4Gfwa = new ArrayList<>();
            markers5G = new ArrayList<>();
            polylines5G = new ArrayList<>();
            polygons5G = new ArrayList<>();
            circles5G = new ArrayList<>();
            adjPolylines = new ArrayList<>();
            adjFwaPolylines = new ArrayList<>();
            markersByIndex = new HashMap<>();
            cells = new ArrayList<>();
            responseCells = new ArrayList<>();
            cells2G = new ArrayList<>();
            cells3G = new ArrayList<>();
            cells4G = new ArrayList<>();
            cells4Gfwa = new ArrayList<>();
            cells5G = new ArrayList<>();
            // Until onMapReady (never, without Google Play services) there is no map to clear; the
            // drawing below fails cell by cell in its catches and the list still fills.
            if (mapController != null) {
                mapController.clear();
            }
            // map.clear removed these lines too, so the timer must create them again.
            headingPolyline = null;
            connectionPolyline = null;
            // A coordinate search draws its centre and a disc of the range times 1000, so a range
            // of 3 gives 3000. This happens even when the request failed.
            if (cellId == null) {
                drawSearchCenter(latitude, longitude, Double.valueOf(distance) * 1000.0, mapController);
            }
            try {
                // result is checked first, so response, which is null after a failed request, is
                // read only when the request succeeded.
                if (!result.equals("OK") || !"SUCCESS".equals(response.getResponse())) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(CellMapActivity.this, "No cell found", Toast.LENGTH_LONG).show();
                    cellsListView.setAdapter(null);
                    emptyListTextView.setVisibility(View.VISIBLE);
                    return;
                }
                if (response.getCells().size() > 0) {
                    emptyListTextView.setVisibility(View.GONE);
                } else {
                    emptyListTextView.setVisibility(View.VISIBLE);
                }
                // Both fields point at the same response list until updateLayersVisibility
                // replaces cells.
                cells = response.getCells();
                responseCells = response.getCells();
                // Adjacencies are drawn before the cells, each in its own try, so one bad entry
                // skips only itself.
                for (CellAdj adj : response.getCellsAdj()) {
                    try {
                        drawAdjacency(adj, mapController);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Each cell is filed by technology before drawing, so a cell whose drawing fails
                // still appears in the list.
                for (Cell cell : response.getCells()) {
                    try {
                        switch (cell.getType()) {
                            case "2G":
                                cells2G.add(cell);
                                break;
                            case "3G":
                                cells3G.add(cell);
                                break;
                            case "4G":
                                cells4G.add(cell);
                                break;
                            case "4Gfwa":
                                cells4Gfwa.add(cell);
                                break;
                            case "5G":
                                cells5G.add(cell);
                                break;
                            default:
                                break;
                        }
                        // indexOf gives the position of the first equal element, which is the key
                        // the list rows use to find the marker.
                        drawCell(cell, mapController, response.getCells().indexOf(cell));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A cell-id search jumps, without animation, to zoom 15 on the first marker of the
                // first non-empty layer, in the order 4G, 3G, 2G, 4Gfwa, 5G. A coordinate search
                // animates to the bounds of all cell markers with 140 px padding. With no marker
                // drawn, build() throws and the camera stays.
                if (cellId != null) {
                    if (markers4G.size() > 0) {
                        mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(markers4G.get(0).getPosition(), 15.0F));
                    } else if (markers3G.size() > 0) {
                        mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(markers3G.get(0).getPosition(), 15.0F));
                    } else if (markers2G.size() > 0) {
                        mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(markers2G.get(0).getPosition(), 15.0F));
                    } else if (markers4Gfwa.size() > 0) {
                        mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(markers4Gfwa.get(0).getPosition(), 15.0F));
                    } else if (markers5G.size() > 0) {
                        mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(markers5G.get(0).getPosition(), 15.0F));
                    }
                } else {
                    CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 140);
                    mapController.animateCamera(update);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The list first shows the full response. updateLayersVisibility, right after,
                // replaces it with the visible layers sorted by distance.
                cellsListView.setAdapter(new CellsAdapter(response.getCells()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Applies the current switches to everything just drawn, including adjacency lines
            // that were created with only the adjacency switch.
            updateLayersVisibility();
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String message = values[0];
            super.onProgressUpdate(values);
            progressDialog.setMessage(message);
        }

        @Override
        protected void onPreExecute() {
            // A fresh builder, so the camera frames only markers of this search.
            boundsBuilder = new LatLngBounds.Builder();
            idLicense = AppUtils.getPrefString(CellMapActivity.this.getApplicationContext(), "ID_LICENSE");
            idClient = AppUtils.getPrefString(CellMapActivity.this.getApplicationContext(), "idClient");
            // The picker value. onPostExecute multiplies it by 1000 for the search circle.
            distance = String.valueOf(rangePicker.getValue());
            // The server address comes from preferences, with the endpoint path appended.
            url = AppUtils.getPrefString(CellMapActivity.this.getApplicationContext(), "url_server_client")
                    + "mobile/interface.php";
            layers = AppUtils.getPrefString(CellMapActivity.this.getApplicationContext(), "cell_map_layers");
            domain = AppUtils.getPrefString(CellMapActivity.this.getApplicationContext(), "domain");
            user = AppUtils.getPrefString(CellMapActivity.this.getApplicationContext(), "access_userid");
            matchExactly = andConditionRadio.isChecked();
            if (yesConditionRadio.isChecked()) {
                videoOpt = "yes";
            } else if (noConditionRadio.isChecked()) {
                videoOpt = "no";
            } else {
                videoOpt = null;
            }
            // Each ticked box adds its frequency name to its technology's list.
            if (checkbox2G900.isChecked()) {
                frequencies2G.add("GSM");
            }
            if (checkbox2G1800.isChecked()) {
                frequencies2G.add("DCS");
            }
            if (checkbox3G900.isChecked()) {
                frequencies3G.add("UMTS900");
            }
            if (checkbox3G2100.isChecked()) {
                frequencies3G.add("UMTS2100");
            }
            if (checkbox4G800.isChecked()) {
                frequencies4G.add("800");
            }
            if (checkbox4G1400.isChecked()) {
                frequencies4G.add("1400");
            }
            if (checkbox4G1800.isChecked()) {
                frequencies4G.add("1800");
            }
            if (checkbox4G2100.isChecked()) {
                frequencies4G.add("2100");
            }
            if (checkbox4G2600.isChecked()) {
                frequencies4G.add("2600");
            }
            if (checkbox5G2100.isChecked()) {
                frequencies5G.add("5G_2100");
            }
            if (checkbox5G3700.isChecked()) {
                frequencies5G.add("5G_3700");
            }
            // Indeterminate progress dialog, dismissed on every path through onPostExecute. A
            // failed show is only logged.
            progressDialog = new ProgressDialog(CellMapActivity.this);
            progressDialog.setTitle("Getting cells info");
            progressDialog.setMessage(CellMapActivity.this.getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public GetCellsTask(String latitude, String longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * Loads account settings once, at creation: the maximum range, the allowed map layers and
     * whether address search is allowed. It stores them in preferences. Then it shows the layer
     * buttons and turns on the layers read back from preferences.
     */
    private class GetAccountTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String idAccount;
        AccessServerResponse accountResponse;

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> map = new HashMap<>();
            map.put("action", "getCellForAccount");
            map.put("idAccount", idAccount);
            try {
                // Posts the stored account id with the getCellForAccount action, and parses a 200
                // body as AccessServerResponse.
                Map result = HttpUtil.post("https://license.example/API/access/interface_mobile.php", map);
                if (((String) result.get("codeResponse")).equals("200")) {
                    accountResponse = new JsonMapper().fromJson((String) result.get("bodyResponse"),
                            AccessServerResponse.class);
                    return "OK";
                }
                return "error " + (String) result.get("codeResponse");
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("CellMapActivity",
                    "onPostExecute: \n \n -----------------------------------------------: \n \n " + result);
            try {
                // Only a SUCCESS response updates the stored settings. Otherwise the values saved
                // by an earlier run are used below.
                if (accountResponse != null && accountResponse.getResponse().equals("SUCCESS")) {
                    // A range that does not parse throws, and everything below in this block is
                    // skipped, layer buttons included.
                    int maxRange = Integer.parseInt(accountResponse.getData().getCellsAppRange());
                    // The picker is lowered to the maximum before the maximum is set. For example,
                    // a stored 10 with a maximum of 5 becomes 5.
                    if (rangePicker.getValue() > maxRange) {
                        rangePicker.setValue(maxRange);
                    }
                    rangePicker.setMaxValue(maxRange);
                    AppUtils.putPrefString(CellMapActivity.this.getApplicationContext(), "cell_map_layers",
                            new JsonMapper().toJson(accountResponse.getData().getCellsMapLayer()));
                    AppUtils.putPrefBoolean(CellMapActivity.this.getApplicationContext(), "cell_map_search",
                            "Y".equals(accountResponse.getData().getCellsMapSearch()));
                }
                if (AppUtils.getPrefBoolean(CellMapActivity.this.getApplicationContext(), "cell_map_search")) {
                    searchLayout.setVisibility(View.VISIBLE);
                }
                // Layers are read back from preferences, not from the response, so they also apply
                // after a failed request. Each allowed layer's button is shown and its switch
                // turned on. updateLayersVisibility is not called here, so the new switches take
                // effect at the next draw or toggle.
                ArrayList<String> layers = (ArrayList<String>) new JsonMapper().fromJson(
                        AppUtils.getPrefString(CellMapActivity.this.getApplicationContext(), "cell_map_layers"),
                        new TypeToken<ArrayList<String>>() {}.getType());
                if (layers.contains("2G")) {
                    gsm2GButton.setVisibility(View.VISIBLE);
                    show2G = true;
                }
                if (layers.contains("3G")) {
                    wcdma3GButton.setVisibility(View.VISIBLE);
                    show3G = true;
                }
                if (layers.contains("4G")) {
                    lte4GButton.setVisibility(View.VISIBLE);
                    show4G = true;
                }
                if (layers.contains("4Gfwa")) {
                    lte4GfwaButton.setVisibility(View.VISIBLE);
                    show4Gfwa = true;
                }
                if (layers.contains("5G")) {
                    nr5GButton.setVisibility(View.VISIBLE);
                    show5G = true;
                }
                if (layers.contains("5Gadj")) {
                    nr5GadjButton.setVisibility(View.VISIBLE);
                    show5Gadj = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String message = values[0];
            super.onProgressUpdate(values);
            progressDialog.setMessage(message);
        }

        @Override
        protected void onPreExecute() {
            // Resets the shared bounds builder, as GetCellsTask does.
            boundsBuilder = new LatLngBounds.Builder();
            idAccount = AppUtils.getPrefString(CellMapActivity.this.getApplicationContext(), "ID_ACCOUNT");
            progressDialog = new ProgressDialog(CellMapActivity.this);
            progressDialog.setTitle("Loading interface");
            progressDialog.setMessage(CellMapActivity.this.getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Animates a view's height from its current value to the target height. */
    public static class ResizeAnimation extends Animation {
        View view;
        final int targetHeight;
        final int startHeight;

        /**
         * The start height is read when the animation is built, so the animation must be created
         * after layout has measured the view.
         */
        public ResizeAnimation(View view, int targetHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
            startHeight = view.getHeight();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            int start = startHeight;
            // Linear blend of start and target. Example: from 900 to 2000 at time 0.5 gives 900 +
            // 1100 * 0.5 = 1450.
            int height = (int) (start + (targetHeight - start) * interpolatedTime);
            view.getLayoutParams().height = height;
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * Tells the animation framework that this animation changes the view's bounds.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
