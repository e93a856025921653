/*
 * Draws a cell-coverage map once the map is ready: the selected 4G cell with five nested range
 * bands, neighbouring 4G cells that stay hidden until the antenna toggle is on, and other cells
 * with type-coloured sectors and a line back to the selected cell. onMapReady attaches the
 * satellite and antenna listeners, which read this object's fields, then stops unless a location
 * permission is granted. After drawing, it registers FitBoundsCallback, gives MainActivity the
 * map, a started CompassSensor and the target position, and shows the dialog with
 * DialogDismissListener attached. The one-element antennaVisible array is the state that the
 * antenna toggle and applyVisibility share.
 */
package com.mitavan.smartagentpro.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.Cell;
import com.mitavan.smartagentpro.models.Cell4G;
import com.mitavan.smartagentpro.services.PositionService;

import java.util.ArrayList;

import json.JsonMapper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;

import app.settings.AppUtils;
import app.settings.CompassSensor;

class CellMapReadyCallback implements OnMapReadyCallback {

    final MainActivity activity;
    final ImageButton satelliteButton;
    final ImageButton antennaButton;
    /**
     * A one-element array, so AntennaToggleListener can flip index 0 and this object reads the
     * same value in applyVisibility.
     */
    final boolean[] antennaVisible;
    /**
     * The selected cell: its latitude and longitude strings are parsed with Double.valueOf to
     * anchor the range bands, the link lines, the camera bounds and activity.targetLocation.
     */
    final Cell4G cell4G;
    /**
     * Raw lists whose elements are cast to Cell4G and Cell in onMapReady; a wrong element type
     * fails with ClassCastException there. A null cell4Gs also hides the antenna button.
     */
    final ArrayList cell4Gs;
    final ArrayList cells;
    /**
     * Shown at the end of onMapReady; dismissing it clears the activity's map state through
     * DialogDismissListener.
     */
    final AlertDialog dialog;

    /**
     * Only overlays stored in these lists can be reached after drawing. Overlays for the selected
     * cell and circles other than neighbouring-4G ones are never stored.
     */
    private ArrayList<Marker> cell4GMarkers;
    private ArrayList<Polyline> cell4GPolylines;
    private ArrayList<Polygon> cell4GPolygons;
    private ArrayList<Circle> cell4GCircles;
    /**
     * These three lists are filled by drawCell and the link lines, but applyVisibility never reads
     * them, so other-cell overlays stay visible whatever the antenna flag is.
     */
    private ArrayList<Marker> cellMarkers;
    private ArrayList<Polyline> cellPolylines;
    private ArrayList<Polygon> cellPolygons;

    /**
     * Keeps the references as given and starts every overlay list empty; nothing is drawn until
     * onMapReady runs.
     */
    CellMapReadyCallback(MainActivity activity, ImageButton satelliteButton, ImageButton antennaButton,
                         boolean[] antennaVisible, Cell4G cell4G, ArrayList cell4Gs,
                         ArrayList cells, AlertDialog dialog) {
        this.activity = activity;
        this.satelliteButton = satelliteButton;
        this.antennaButton = antennaButton;
        this.antennaVisible = antennaVisible;
        this.cell4G = cell4G;
        this.cell4Gs = cell4Gs;
        this.cells = cells;
        this.dialog = dialog;

        cell4GMarkers = new ArrayList<>();
        cell4GPolylines = new ArrayList<>();
        cell4GPolygons = new ArrayList<>();
        cell4GCircles = new ArrayList<>();
        cellMarkers = new ArrayList<>();
        cellPolylines = new ArrayList<>();
        cellPolygons = new ArrayList<>();
    }

    /**
     * Applies the current flag to the neighbouring-4G markers, sector edges, sectors and circles.
     */
    final void applyVisibility() {
        // Every tracked overlay gets the same value. Overlays are created hidden, so none show
        // until the flag is true when this runs.
        for (Marker m : cell4GMarkers) {
            m.setVisible(antennaVisible[0]);
        }
        for (Polyline p : cell4GPolylines) {
            p.setVisible(antennaVisible[0]);
        }
        for (Polygon p : cell4GPolygons) {
            p.setVisible(antennaVisible[0]);
        }
        for (Circle c : cell4GCircles) {
            c.setVisible(antennaVisible[0]);
        }
    }

    @Override
    public void onMapReady(GoogleMap controller) {
        // Starts in MAP_TYPE_NORMAL, the state the satellite toggle pairs with its "off" icon.
        controller.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        controller.getUiSettings().setCompassEnabled(false);
        // Removes any overlays already on the map before this call draws its own.
        controller.clear();

        // The listeners are attached before the permission check, so both toggles are wired even
        // when the method returns early.
        satelliteButton.setOnClickListener(new SatelliteToggleListener(this, controller));

        antennaButton.setOnClickListener(new AntennaToggleListener(this));

        // The method returns only when fine and coarse location are both denied; either one is
        // enough to continue.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // On this path nothing is drawn, no compass is started and the dialog is never shown.
            return;
        }
        controller.setMyLocationEnabled(true);
        // Runs after the map has loaded, to frame the user and the selected cell.
        controller.setOnMapLoadedCallback(new FitBoundsCallback(this, controller));
        BitmapDescriptor mapIcon = null;
        try {
            // If the icon lookup throws, the failure is logged, mapIcon stays null and drawing
            // continues.
            mapIcon = AppUtils.getMarkerIcon(activity.getApplicationContext(), R.drawable.ic_antenna_green, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This marker is not tracked, so the antenna toggle never hides it.
        controller.addMarker(new MarkerOptions()
                .position(new LatLng(Double.valueOf(cell4G.getLatitude()), Double.valueOf(cell4G.getLongitude())))
                .title("Cell " + cell4G.getCell())
                .icon(mapIcon));
        // Range bands need both values; a cell missing either gets only its marker.
        if (cell4G.getAmplitude() != null && cell4G.getOrientation() != null) {
            drawCellRange(controller, cell4G.getOrientation(), cell4G.getAmplitude());
        }

        // Neighbours missing orientation or amplitude are skipped. A null list leaves nothing to
        // toggle, so the antenna button is removed from the layout.
        if (cell4Gs != null) {
            for (Object obj : cell4Gs) {
                Cell4G other = (Cell4G) obj;
                if (other.getAmplitude() != null && other.getOrientation() != null) {
                    drawCell4G(other, controller, other.getOrientation(), other.getAmplitude());
                }
            }
        } else {

            antennaButton.setVisibility(View.GONE);
        }

        // For each other cell that has both values: draw its sector or circle, then an orange
        // width-8 line from the selected cell to it. A null list draws nothing here.
        if (cells != null) {
            for (Object obj : cells) {
                Cell cell = (Cell) obj;
                if (cell.getAmplitude() != null && cell.getOrientation() != null) {
                    drawCell(cell, controller);
                    Polyline line = controller.addPolyline(new PolylineOptions()
                            .add(
                                    new LatLng(Double.valueOf(cell4G.getLatitude()), Double.valueOf(cell4G.getLongitude())),
                                    new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()))
                            )
                            .width(8)
                            .color(Color.rgb(240, 90, 31)));
                    cellPolylines.add(line);
                }
            }
        }

        // Any exception in this block, such as a bad coordinate string or a failing position
        // lookup, is only logged; the dismiss listener and dialog.show() still run.
        try {
            // DialogDismissListener sets this back to null when the dialog closes.
            activity.mapController = controller;

            activity.compassSensor = new CompassSensor(activity);

            activity.compassSensor.setListener(activity.createCompassListener());
            activity.compassSensor.start();
            LatLng currentPos = new LatLng(Double.valueOf(PositionService.getLatitude()), Double.valueOf(PositionService.getLongitude()));

            activity.targetLocation = new LatLng(Double.valueOf(cell4G.getLatitude()), Double.valueOf(cell4G.getLongitude()));
            // The cast binds before the division, so the distance is truncated to an int and then
            // halved with integer division: 1501.8 becomes 1501, then 750.
            activity.radius = (int) AppUtils.getDistance(currentPos.latitude, currentPos.longitude, activity.targetLocation.latitude, activity.targetLocation.longitude) / 2;

            activity.updateMapView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dismiss listener is attached before show(), so closing the dialog always runs the
        // teardown.
        dialog.setOnDismissListener(new DialogDismissListener(this));
        activity.currentDialog = dialog;
        dialog.show();
    }

    /**
     * Draws one non-selected cell: a marker whose title is the cell as JSON and, when orientation
     * and amplitude are both set, a 200 pie slice with grey edges reaching 250, or a 200 circle
     * when the amplitude is exactly 360.
     */
    public void drawCell(Cell cell, GoogleMap controller) {
        // Green is the fallback icon for any type that the switch below does not list.
        BitmapDescriptor mapIcon = AppUtils.getMarkerIcon(activity.getApplicationContext(), R.drawable.ic_antenna_green, 70);
        String cellJson = new JsonMapper().toJson(cell);

        // A switch on a String throws NullPointerException if getType() returns null.
        switch (cell.getType()) {
            case "2G":
                mapIcon = AppUtils.getMarkerIcon(activity.getApplicationContext(), R.drawable.ic_antenna_purple, 70);
                break;
            case "3G":
                mapIcon = AppUtils.getMarkerIcon(activity.getApplicationContext(), R.drawable.ic_antenna_yellow, 70);
                break;
            case "4G":
                mapIcon = AppUtils.getMarkerIcon(activity.getApplicationContext(), R.drawable.ic_antenna_blue, 70);
                break;
            case "4Gfwa":
                mapIcon = AppUtils.getMarkerIcon(activity.getApplicationContext(), R.drawable.ic_antenna_green_dark, 70);
                break;
            case "5G":
                mapIcon = AppUtils.getMarkerIcon(activity.getApplicationContext(), R.drawable.ic_antenna_orangered, 70);
                break;
        }

        Marker cellMarker = controller.addMarker(new MarkerOptions()
                .position(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())))
                .title(cellJson)
                .icon(mapIcon));
        // Tracked in cellMarkers, but applyVisibility does not read that list.
        cellMarkers.add(cellMarker);

        // When the caller is onMapReady, this check always passes, because onMapReady already
        // filters on both values.
        if (cell.getOrientation() != null && cell.getAmplitude() != null) {
            // The sector is centred on the orientation. For example, orientation 120 and amplitude
            // 60 give bearing1 90 and bearing2 150.
            double bearing1 = Double.valueOf(cell.getOrientation()) - Double.valueOf(cell.getAmplitude()) / 2;
            double bearing2 = Double.valueOf(cell.getOrientation()) + Double.valueOf(cell.getAmplitude()) / 2;

            double[] ranges = new double[]{
                    200
            };
            // Each index matches the switch below: 0 for 2G, 1 for 3G, 2 for 4G, 3 for 4Gfwa and 4
            // for 5G, all at alpha 60.
            int[] colors = new int[]{
                    Color.argb(60, 140, 82, 218),
                    Color.argb(60, 255, 255, 0),
                    Color.argb(60, 129, 212, 250),
                    Color.argb(60, 0, 56, 71),
                    Color.argb(60, 240, 90, 31),
            };
            // An unknown type keeps index 0 and so gets the 2G colour.
            int colorPos = 0;
            switch (cell.getType()) {
                case "2G":
                    colorPos = 0;
                    break;
                case "3G":
                    colorPos = 1;
                    break;
                case "4G":
                    colorPos = 2;
                    break;
                case "4Gfwa":
                    colorPos = 3;
                    break;
                case "5G":
                    colorPos = 4;
                    break;
            }
            // A full 360 degree amplitude is drawn as a circle instead of a sector
            if (Double.valueOf(cell.getAmplitude()) != 360.0) {
                // Both edges reach ranges[0] + 50, which is 250, so they stick out 50 past the 200
                // fill.
                Polyline line1 = controller.addPolyline(new PolylineOptions()
                        .add(
                                new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()))
                                , MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), ranges[0] + 50, bearing1)
                        )
                        .width(4)
                        .color(Color.GRAY));
                Polyline line2 = controller.addPolyline(new PolylineOptions()
                        .add(
                                new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())),
                                MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), ranges[0] + 50, bearing2)
                        )
                        .width(4)
                        .color(Color.GRAY));
                cellPolylines.add(line1);
                cellPolylines.add(line2);
                // ranges has one entry, so this loop runs once.
                for (int i = 0; i < 1; i++) {
                    ArrayList<LatLng> points = new ArrayList<>();
                    // The first point is the cell itself, which makes the polygon a pie slice
                    // rather than a bare arc.
                    points.add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())));
                    points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), ranges[i], bearing1));
                    // The arc is sampled every 2 degrees from bearing1 up to, but not including,
                    // bearing2, and bearing2 is added afterwards so the arc ends exactly there.
                    // With 90 and 150, the samples are 90, 92 … 148, then 150.
                    for (double j = bearing1; j < bearing2; j += 2) {
                        points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), ranges[i], j));
                    }
                    points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), ranges[i], bearing2));
                    Polygon polygon = controller.addPolygon(new PolygonOptions()
                            .addAll(points)
                            .fillColor(colors[colorPos])
                            .strokeWidth(0));
                    cellPolygons.add(polygon);
                }
            } else {
                for (int i = 0; i < 1; i++) {
                    ArrayList<LatLng> points = new ArrayList<>();
                    points.add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())));
                    points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), ranges[i], bearing1));
                    for (double j = bearing1; j < bearing2; j += 2) {
                        points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), ranges[i], j));
                    }
                    points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), ranges[i], bearing2));
                    int colorPosActive = colorPos;
                    switch(cell.getType()) {
                        case "2G":
                            colorPosActive = 0;
                            break;
                        case "3G":
                            colorPosActive = 1;
                            break;
                        case "4G":
                            colorPosActive = 2;
                            break;
                        case "4Gfwa":
                            colorPosActive = 3;
                            break;
                        case "5G":
                            colorPosActive = 4;
                            break;
                    }
                    // This circle has a 200 radius and is not tracked, so it stays visible
                    // whatever the antenna flag is.
                    controller.addCircle(new CircleOptions()
                            .center(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())))
                            .radius(ranges[i])
                            .fillColor(colors[colorPosActive])
                            .strokeWidth(0));
                }
            }
        }
    }
    /**
     * Draws the selected cell's coverage as five nested bands, from 1250 down to 250, using
     * colors[i] for ranges[i]. For a sector, light-grey edges reach 1300. None of these overlays
     * are tracked, so the toggle leaves them alone.
     */
    public void drawCellRange(GoogleMap controller, String bearing, String amplitude) {
        double bearing1 = Double.valueOf(bearing) - Double.valueOf(amplitude) / 2;
        double bearing2 = Double.valueOf(bearing) + Double.valueOf(amplitude) / 2;
        // The bearings are logged at error level under the tag "MainActivity".
        Log.e("MainActivity", "drawCellRange: BEARING 1 = " + bearing1 + " ; BEARING 2 = " + bearing2);

        // The bands overlap, so the area near the cell is covered by every larger band too, and
        // their translucent tints stack (alphas run from 30 outermost to 90 innermost).
        double[] ranges = new double[]{
                1250,
                1000,
                750,
                500,
                250
        };

        int[] colors = new int[]{
                Color.argb(30, 191, 54, 12),
                Color.argb(40, 255, 179, 0),
                Color.argb(50, 255, 235, 59),
                Color.argb(70, 76, 175, 80),
                Color.argb(90, 129, 212, 250),
        };

        // Only an amplitude that parses to exactly 360.0 switches to full circles; any other value
        // draws sectors.
        if (Double.valueOf(amplitude) != 360.0) {
            // Both edges end at 1300, 50 beyond the largest band.
            controller.addPolyline(new PolylineOptions()
                    .add(
                            new LatLng(Double.valueOf(cell4G.getLatitude()), Double.valueOf(cell4G.getLongitude()))
                            , MainActivity.destinationPoint(Double.valueOf(cell4G.getLatitude()), Double.valueOf(cell4G.getLongitude()), 1300, bearing1)
                    )
                    .width(5)
                    .color(Color.LTGRAY));
            controller.addPolyline(new PolylineOptions()
                    .add(
                            new LatLng(Double.valueOf(cell4G.getLatitude()), Double.valueOf(cell4G.getLongitude()))
                            , MainActivity.destinationPoint(Double.valueOf(cell4G.getLatitude()), Double.valueOf(cell4G.getLongitude()), 1300, bearing2)
                    )
                    .width(5)
                    .color(Color.LTGRAY));
            // One pie slice per band, with the same 2-degree arc sampling as in drawCell.
            for (int i = 0; i < 5; i++) {
                ArrayList<LatLng> points = new ArrayList<>();
                points.add(new LatLng(Double.valueOf(cell4G.getLatitude()), Double.valueOf(cell4G.getLongitude())));
                points.add(MainActivity.destinationPoint(Double.valueOf(cell4G.getLatitude()), Double.valueOf(cell4G.getLongitude()), ranges[i], bearing1));
                for (double j = bearing1; j < bearing2; j += 2) {
                    points.add(MainActivity.destinationPoint(Double.valueOf(cell4G.getLatitude()), Double.valueOf(cell4G.getLongitude()), ranges[i], j));
                }
                points.add(MainActivity.destinationPoint(Double.valueOf(cell4G.getLatitude()), Double.valueOf(cell4G.getLongitude()), ranges[i], bearing2));
                controller.addPolygon(new PolygonOptions()
                        .addAll(points)
                        .fillColor(colors[i])
                        .strokeWidth(0));
            }
        } else {
            for (int i = 0; i < 5; i++) {
                ArrayList<LatLng> points = new ArrayList<>();
                points.add(new LatLng(Double.valueOf(cell4G.getLatitude()), Double.valueOf(cell4G.getLongitude())));
                points.add(MainActivity.destinationPoint(Double.valueOf(cell4G.getLatitude()), Double.valueOf(cell4G.getLongitude()), ranges[i], bearing1));
                for (double j = bearing1; j < bearing2; j += 2) {
                    points.add(MainActivity.destinationPoint(Double.valueOf(cell4G.getLatitude()), Double.valueOf(cell4G.getLongitude()), ranges[i], j));
                }
                points.add(MainActivity.destinationPoint(Double.valueOf(cell4G.getLatitude()), Double.valueOf(cell4G.getLongitude()), ranges[i], bearing2));
                // Each band becomes a full circle with the same radius and colour that its sector
                // would have.
                controller.addCircle(new CircleOptions()
                        .center(new LatLng(Double.valueOf(cell4G.getLatitude()), Double.valueOf(cell4G.getLongitude())))
                        .radius(ranges[i])
                        .fillColor(colors[i])
                        .strokeWidth(0));
            }
        }
    }
    /**
     * Draws one neighbouring 4G cell: a marker titled "Cell " plus its id, and a single 500 sector
     * or circle in translucent light blue. The marker, the edges, the sector and the circle are
     * tracked for the antenna toggle.
     */
    public void drawCell4G(Cell4G cell, GoogleMap controller, String bearing, String amplitude) {
        // If the icon lookup throws, the failure is logged, mapIcon stays null and the marker is
        // still added.
        BitmapDescriptor mapIcon = null;
        try {
            mapIcon = AppUtils.getMarkerIcon(activity.getApplicationContext(), R.drawable.ic_antenna, 80);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String title = "Cell " + cell.getCell();
        // Created hidden and added to cell4GMarkers, so only applyVisibility with a true flag can
        // show it.
        Marker cellMarker = controller.addMarker(new MarkerOptions()
                .position(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())))
                .title(title)
                .icon(mapIcon)
                .visible(false));
        cell4GMarkers.add(cellMarker);

        double bearing1 = Double.valueOf(bearing) - Double.valueOf(amplitude) / 2;
        double bearing2 = Double.valueOf(bearing) + Double.valueOf(amplitude) / 2;
        Log.e("MainActivity", "drawCellRange: BEARING 1 = " + bearing1 + " ; BEARING 2 = " + bearing2);

        // One range of 500. The edges below reach 550 at a stronger alpha of 95, so they stand out
        // from the alpha-40 fill.
        double[] ranges = new double[]{
                500
        };

        int[] colors = new int[]{
                Color.argb(40, 129, 212, 250),
        };

        if (Double.valueOf(amplitude) != 360.0) {
            Polyline line1 = controller.addPolyline(new PolylineOptions()
                    .add(
                            new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()))
                            , MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), ranges[0] + 50, bearing1)
                    )
                    .width(3)
                    .color(Color.argb(95, 129, 212, 250))
                    .visible(false));
            Polyline line2 = controller.addPolyline(new PolylineOptions()
                    .add(
                            new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()))
                            , MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), ranges[0] + 50, bearing2)
                    )
                    .width(3)
                    .color(Color.argb(95, 129, 212, 250))
                    .visible(false));
            cell4GPolylines.add(line1);
            cell4GPolylines.add(line2);
            // ranges has one entry, so this loop runs once.
            for (int i = 0; i < 1; i++) {
                ArrayList<LatLng> points = new ArrayList<>();
                points.add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())));
                points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), ranges[i], bearing1));
                for (double j = bearing1; j < bearing2; j += 2) {
                    points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), ranges[i], j));
                }
                points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), ranges[i], bearing2));
                // Created hidden and tracked in cell4GPolygons for the toggle.
                Polygon polygon = controller.addPolygon(new PolygonOptions()
                        .addAll(points)
                        .fillColor(colors[i])
                        .strokeWidth(0)
                        .visible(false));
                cell4GPolygons.add(polygon);
            }
        } else {
            for (int i = 0; i < 1; i++) {
                ArrayList<LatLng> points = new ArrayList<>();
                points.add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())));
                points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), ranges[i], bearing1));
                for (double j = bearing1; j < bearing2; j += 2) {
                    points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), ranges[i], j));
                }
                points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), ranges[i], bearing2));
                // Unlike the circle in drawCell, this one starts hidden and is tracked, so the
                // antenna toggle controls it.
                Circle circle = controller.addCircle(new CircleOptions()
                        .center(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())))
                        .radius(ranges[i])
                        .fillColor(colors[i])
                        .strokeWidth(0)
                        .visible(false));
                cell4GCircles.add(circle);
            }
        }
    }
}
