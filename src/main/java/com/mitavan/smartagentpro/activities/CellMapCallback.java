/*
 * Draws a cell's position and estimated coverage on a Google Map once the map is ready, then shows
 * the dialog that hosts the map. onMapReady resets the map and wires the satellite and antenna
 * buttons. It then moves the camera to the serving cell, draws that cell's marker and banded
 * coverage through drawCellRange, and adds each neighbour through drawNeighbourCell. Neighbour
 * overlays start hidden and are kept in four lists, so applyOverlayVisibility can show or hide
 * them together from antennaToggle[0]. The map, a started compass sensor, the target position and
 * a radius are handed to MainActivity, and a CellMapDismissListener releases part of that when the
 * dialog closes.
 */
package com.mitavan.smartagentpro.activities;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import app.settings.AppUtils;
import app.settings.CompassSensor;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.Cell3G;
import com.mitavan.smartagentpro.services.PositionService;

import java.util.ArrayList;

class CellMapCallback implements OnMapReadyCallback {

    final MainActivity mainActivity;
    final ImageButton satelliteButton;
    final ImageButton antennaButton;
    /**
     * A one-element array rather than a plain boolean, so any code holding the same array can flip
     * the flag that applyOverlayVisibility reads on each call.
     */
    final boolean[] antennaToggle;
    final Cell3G cell;
    /**
     * A raw list that onMapReady reads as Cell3G elements, so it must hold only Cell3G; null hides
     * the antenna button, while an empty list keeps it visible.
     */
    final ArrayList neighbours;
    final AlertDialog dialog;

    /**
     * These hold only neighbour overlays. The serving cell's overlays are never stored, so
     * applyOverlayVisibility does not touch them.
     */
    private ArrayList<Marker> markers;
    private ArrayList<Polyline> polylines;
    private ArrayList<Polygon> polygons;
    private ArrayList<Circle> circles;

    CellMapCallback(MainActivity mainActivity, ImageButton satelliteButton, ImageButton antennaButton,
            boolean[] antennaToggle, Cell3G cell, ArrayList neighbours, AlertDialog dialog) {
        this.mainActivity = mainActivity;
        this.satelliteButton = satelliteButton;
        this.antennaButton = antennaButton;
        this.antennaToggle = antennaToggle;
        this.cell = cell;
        this.neighbours = neighbours;
        this.dialog = dialog;
        this.markers = new ArrayList<>();
        this.polylines = new ArrayList<>();
        this.polygons = new ArrayList<>();
        this.circles = new ArrayList<>();
    }

    /**
     * Passes the current antennaToggle[0] to every stored neighbour marker, polyline, polygon and
     * circle.
     */
    final void applyOverlayVisibility() {
        for (Marker marker : this.markers) {
            marker.setVisible(this.antennaToggle[0]);
        }
        for (Polyline polyline : this.polylines) {
            polyline.setVisible(this.antennaToggle[0]);
        }
        for (Polygon polygon : this.polygons) {
            polygon.setVisible(this.antennaToggle[0]);
        }
        for (Circle circle : this.circles) {
            circle.setVisible(this.antennaToggle[0]);
        }
    }

    @Override
    public void onMapReady(GoogleMap mapController) {

        // clear() removes any markers and shapes already on this map, so the overlays drawn below
        // are the only ones present.
        mapController.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mapController.getUiSettings().setCompassEnabled(false);
        mapController.clear();

        // Both listeners are attached before the permission check, so the buttons are wired even
        // when the method returns early below.
        satelliteButton.setOnClickListener(new SecondarySatelliteToggleListener(this, mapController));
        antennaButton.setOnClickListener(new SecondaryAntennaToggleListener(this));

        // With neither fine nor coarse location granted the method stops here: no marker, no
        // coverage, no compass, and the dialog is neither given its dismiss listener nor shown.
        if (ContextCompat.checkSelfPermission(mainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mainActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // setMyLocationEnabled requires one of those location permissions, which is why it runs
        // only after the check.
        mapController.setMyLocationEnabled(true);

        // Unparsable coordinates abandon the camera move here, and the marker and coverage below.
        try {
            // Flies to the cell over 2000 ms at zoom 16 with a 45 degree tilt, facing north; the
            // null argument means no completion callback.
            mapController.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder().target(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()))).zoom(16).bearing(0).tilt(45).build()), 2000, null);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Stays null if building the icon throws, and the marker below is still added with that
        // value.
        BitmapDescriptor mapIcon = null;
        try {
            mapIcon = AppUtils.getMarkerIcon(mainActivity.getApplicationContext(), R.drawable.ic_antenna_green, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mapController.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()))).title(("Cell " + cell.getCell())).icon(mapIcon));
            // Coverage is drawn only when both orientation and amplitude are present; the
            // amplitude becomes the sector width in degrees.
            if (cell.getAmplitude() != null && cell.getOrientation() != null) {
                drawCellRange(mapController, cell.getOrientation(), cell.getAmplitude());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (neighbours != null) {
            for (Cell3G neighbour : (ArrayList<Cell3G>) neighbours) {
                // A neighbour missing either value is skipped entirely, including its marker,
                // because drawNeighbourCell draws the marker too.
                if (neighbour.getAmplitude() != null && neighbour.getOrientation() != null) {
                    drawNeighbourCell(neighbour, mapController, neighbour.getOrientation(), neighbour.getAmplitude());
                }
            }
        } else {
            antennaButton.setVisibility(View.GONE);
        }

        try {
            // The map is handed to MainActivity first, so it is set even when a later step in this
            // block throws.
            mainActivity.mapController = mapController;
            mainActivity.compassSensor = new CompassSensor(mainActivity);
            mainActivity.compassSensor.setListener(mainActivity.createCompassListener());
            mainActivity.compassSensor.start();

            // Any exception here, such as an unparsable coordinate from PositionService or the
            // cell, skips the remaining assignments and updateMapView, but the dialog is still
            // shown below.
            LatLng currentPos = new LatLng(Double.valueOf(PositionService.getLatitude()), Double.valueOf(PositionService.getLongitude()));
            mainActivity.targetLocation = new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()));
            // The int cast binds before the division, so the distance is truncated and then halved
            // with integer division: 1501.7 becomes 1501, then 750.
            mainActivity.radius = (int) AppUtils.getDistance(currentPos.latitude, currentPos.longitude, mainActivity.targetLocation.latitude, mainActivity.targetLocation.longitude) / 2;

            mainActivity.updateMapView();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the path that reaches this line registers the listener, so closing the dialog then
        // releases the map handle and compass sensor held by MainActivity.
        dialog.setOnDismissListener(new CellMapDismissListener(this));

        mainActivity.currentDialog = dialog;
        mainActivity.currentDialog.show();

    }

    /**
     * Draws the serving cell's coverage as five bands of radius 1250, 1000, 750, 500 and 250
     * around the cell's coordinates, faint for the outer bands and stronger for the inner ones;
     * these shapes are not stored.
     */
    public void drawCellRange(GoogleMap m, String orientation, String range) {


        // The sector is centred on orientation: orientation 90 with range 60 gives bearings 60 to
        // 120. An unparsable string throws NumberFormatException, which the surrounding try in
        // onMapReady catches.
        double orientationStart = Double.valueOf(orientation) - Double.valueOf(range) / 2;
        double orientationEnd = Double.valueOf(orientation) + Double.valueOf(range) / 2;
        Log.e("MainActivity", "drawCellRange: BEARING 1 = " + orientationStart + " ; BEARING 2 = " + orientationEnd);
        double radiuses[] = {1250, 1000, 750, 500, 250};
        int colors[] = {Color.argb(30, 191, 54, 12), Color.argb(40, 255, 179, 0), Color.argb(50, 255, 235, 59), Color.argb(70, 76, 175, 80), Color.argb(90, 129, 212, 250)};

        // Only a value exactly equal to 360 takes the circle branch; 359.5 or 720 are drawn as
        // sectors.
        if (Double.valueOf(range) != 360) {
            // Edge lines run 1300 from the cell along each sector bearing, just past the outermost
            // 1250 band.
            m.addPolyline(new PolylineOptions().add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())), MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), 1300, orientationStart)).width(5).color(Color.LTGRAY));
            m.addPolyline(new PolylineOptions().add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())), MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), 1300, orientationEnd)).width(5).color(Color.LTGRAY));

            // Bands are added widest first, each as its own filled slice starting at the cell's
            // centre.
            for (int i = 0; i < 5; i++) {
                ArrayList<LatLng> points = new ArrayList<>();

                points.add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())));
                points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radiuses[i], orientationStart));
                // Steps every 2 degrees while below the end bearing. For 60 to 120 this adds 60,
                // 62 up to 118, so with the centre, the extra start point and the end point each
                // slice has 33 vertices.
                for (double angle = orientationStart; angle < orientationEnd; angle += 2) {
                    points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radiuses[i], angle));
                }

                points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radiuses[i], orientationEnd));

                m.addPolygon(new PolygonOptions().addAll(points).fillColor(colors[i]).strokeWidth(0f));
            }


        } else {
            // A full 360 degree range is drawn as concentric circles
            for (int i = 0; i < 5; i++) {
                ArrayList<LatLng> points = new ArrayList<>();

                points.add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())));
                points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radiuses[i], orientationStart));
                for (double angle = orientationStart; angle < orientationEnd; angle += 2) {
                    points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radiuses[i], angle));
                }

                points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radiuses[i], orientationEnd));


                // A Circle radius is in metres; each of the five bands becomes a full ring centred
                // on the cell.
                m.addCircle(new CircleOptions().center(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()))).radius(radiuses[i]).fillColor(colors[i]).strokeWidth(0f));
            }

        }
    }


    /**
     * The cell parameter hides the cell field, so every coordinate in this method is the
     * neighbour's, not the serving cell's.
     */
    public void drawNeighbourCell(Cell3G cell, GoogleMap m, String orientation, String range) {

        BitmapDescriptor mapIcon = null;
        try {
            mapIcon = AppUtils.getMarkerIcon(mainActivity.getApplicationContext(), R.drawable.ic_antenna, 80);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each overlay here is created hidden and stored in its list, so it stays hidden until
        // applyOverlayVisibility shows it.
        Marker marker = m.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()))).title(("Cell " + cell.getCell())).icon(mapIcon).visible(false));
        this.markers.add(marker);

        double orientationStart = Double.valueOf(orientation) - Double.valueOf(range) / 2;
        double orientationEnd = Double.valueOf(orientation) + Double.valueOf(range) / 2;
        Log.e("MainActivity", "drawCellRange: BEARING 1 = " + orientationStart + " ; BEARING 2 = " + orientationEnd);
        // A single 500 band with 550 edge lines, fainter than the serving cell's bands, so each
        // loop below runs once.
        double radiuses[] = {500};
        int colors[] = {Color.argb(40, 129, 212, 250)};

        if (Double.valueOf(range) != 360) {

            Polyline polylineOrienStart = m.addPolyline(new PolylineOptions().add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())), MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), 550, orientationStart)).width(3).color((Color.argb(95, 129, 212, 250))).visible(false));
            Polyline polylineOrienEnd = m.addPolyline(new PolylineOptions().add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())), MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), 550, orientationEnd)).width(3).color((Color.argb(95, 129, 212, 250))).visible(false));
            this.polylines.add(polylineOrienStart);
            this.polylines.add(polylineOrienEnd);

            for (int i = 0; i < 1; i++) {
                ArrayList<LatLng> points = new ArrayList<>();

                points.add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())));
                points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radiuses[i], orientationStart));
                for (double angle = orientationStart; angle < orientationEnd; angle += 2) {
                    points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radiuses[i], angle));
                }

                points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radiuses[i], orientationEnd));

                Polygon polygon = m.addPolygon(new PolygonOptions().addAll(points).fillColor(colors[i]).strokeWidth(0f).visible(false));
                this.polygons.add(polygon);
            }


        } else {
            for (int i = 0; i < 1; i++) {
                ArrayList<LatLng> points = new ArrayList<>();

                points.add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())));
                points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radiuses[i], orientationStart));
                for (double angle = orientationStart; angle < orientationEnd; angle += 2) {
                    points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radiuses[i], angle));
                }

                points.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), radiuses[i], orientationEnd));


                // In the 360 case a circle is stored instead of a polygon, so each neighbour adds
                // either two polylines and a polygon or one circle, plus its marker.
                Circle circle = m.addCircle(new CircleOptions().center(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()))).radius(radiuses[i]).fillColor(colors[i]).strokeWidth(0f).visible(false));
                this.circles.add(circle);
            }

        }
    }

}
