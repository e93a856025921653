/*
 * Draws a serving cell and its neighbour cells on a Google Map once the map is ready, then shows
 * the given dialog and wires the map into the owning activity's compass tracking. onMapReady
 * centres the camera on the cell, places its marker and five coverage rings through drawCellRange,
 * and adds each neighbour through drawCell as hidden overlays. Neighbour overlays are kept in four
 * lists so that applyVisibility can show or hide them together using the one-element visible array
 * that the constructor receives. The satellite and antenna buttons get their listeners before the
 * permission check. Drawing and showing the dialog happen only when a location permission is
 * granted.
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

import app.settings.AppUtils;
import app.settings.CompassSensor;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.BitmapDescriptor;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.Cell2G;
import com.mitavan.smartagentpro.services.PositionService;

import java.util.ArrayList;
import java.util.List;

class NeighbourMapCallback implements OnMapReadyCallback {
    final MainActivity mainActivity;
    final ImageButton satelliteButton;
    final ImageButton antennaButton;
    /**
     * This is a one-element array rather than a boolean so that the flag is a shared, mutable
     * reference: any holder of the same array sees the value that applyVisibility reads and can
     * change it.
     */
    final boolean[] visible;
    /**
     * The serving cell, whose coordinates centre the camera and which drawCellRange reads its
     * position from, since that method takes no cell parameter.
     */
    final Cell2G cell;
    /**
     * This may be null, in which case no neighbour is drawn and the antenna toggle is hidden.
     */
    final ArrayList<Cell2G> neighbours;
    final AlertDialog dialog;

    /**
     * Only neighbour overlays are added to these lists. The serving cell's marker, edge lines and
     * rings are not tracked, so applyVisibility never hides them.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    private ArrayList<Polyline> polylines = new ArrayList<>();
    private ArrayList<Polygon> polygons = new ArrayList<>();
    private ArrayList<Circle> circles = new ArrayList<>();

    NeighbourMapCallback(MainActivity mainActivity, ImageButton satelliteButton, ImageButton antennaButton, boolean[] visible, Cell2G cell, ArrayList<Cell2G> neighbours, AlertDialog dialog){
        this.mainActivity = mainActivity;
        this.satelliteButton=satelliteButton;
        this.antennaButton=antennaButton;
        this.visible = visible;
        this.cell = cell;
        this.neighbours = neighbours;
        this.dialog = dialog;
    }

    /**
     * Applies the current flag to every tracked neighbour marker, polyline, polygon and circle.
     */
    final void applyVisibility() {
        for (Marker m : markers) m.setVisible(visible[0]);
        for (Polyline pl : polylines) pl.setVisible(visible[0]);
        for (Polygon pg : polygons) pg.setVisible(visible[0]);
        for (Circle c : circles) c.setVisible(visible[0]);
    }
    @Override
    public void onMapReady(GoogleMap map) {
        // clear removes every overlay already on this map, so drawing starts from an empty map.
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.clear();

        // Both listeners are set before the permission check, so the buttons get them even when
        // nothing else is drawn.
        satelliteButton.setOnClickListener(new NeighbourSatelliteToggleListener(this, map));
        antennaButton.setOnClickListener(new NeighbourAntennaToggleListener(this));

        // Without any location permission nothing else is drawn and the dialog is not shown
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // setMyLocationEnabled needs one of the location permissions, which is why the call
            // sits inside this check.
            map.setMyLocationEnabled(true);
            // A bearing of 0 keeps north at the top. The zoom of 16 and the tilt of 45 degrees
            // below are fixed values.
            float bearing = 0.0f;
            // Only a NumberFormatException is caught here. A coordinate that fails to parse skips
            // the camera move here, and the marker and coverage below.
            try {
                //Build a new CameraPosition centred on the cell's coordinates
                CameraPosition cameraPosition = CameraPosition.builder()
                        .target(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())))
                        .zoom(16.0f)
                        .bearing(bearing)
                        .tilt(45.0f)
                        .build();
                //Animate the map view to the new CameraPosition with a 2 seconds move
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),2000,null);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            //Draw the main cell
            BitmapDescriptor markerIcon = null;
            try {
                // If loading the icon throws, markerIcon stays null and the marker below is still
                // added with that null icon.
                markerIcon = AppUtils.getMarkerIcon(mainActivity.getApplicationContext(),R.drawable.ic_antenna_green,100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Draw the cell marker
            try {
                map.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()))).title("Cell "+cell.getCell()).icon(markerIcon));

                // Coverage is drawn only when both orientation and amplitude are present. A parse
                // failure inside drawCellRange propagates to the catch below.
                if(cell.getAmplitude() != null && cell.getOrientation()!= null)
                    drawCellRange(map, cell.getOrientation(), cell.getAmplitude());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            //If the neighbours have a not null cell list ...
            if(neighbours != null){
                //... Draw every neighbour's cell
                for(Cell2G neighbour : neighbours){
                    // A neighbour that lacks either value gets no marker at all, because drawCell
                    // is what adds the marker.
                    if(neighbour.getAmplitude() != null && neighbour.getOrientation()!= null){
                        drawCell(neighbour, map, neighbour.getOrientation(), neighbour.getAmplitude());
                    }
                }
            } else {
                //...Otherwise, hide the toggle to enable or disable the neighbours
                antennaButton.setVisibility(View.GONE);
            }

            //-----------------------------------------
            // Compass
            // Hand the map to the activity and start the compass sensor
            try{
                // These activity fields are assigned in order before updateMapView is called at
                // the end of the block. If a step throws, the fields after it keep their previous
                // values.
                mainActivity.mapController = map;
                mainActivity.compassSensor = new CompassSensor(mainActivity);
                CompassSensor.CompassListener compassListener = mainActivity.createCompassListener();
                mainActivity.compassSensor.setListener(compassListener);
                //Request the updates from the sensors
                mainActivity.compassSensor.start();

                //Read the location from the phone and save the value into "currentLocation"
                LatLng currentLocation = new LatLng(Double.valueOf(PositionService.getLatitude()), Double.valueOf(PositionService.getLongitude()));

                //Extract into a new LatLng object the latitude and longitude of the cell
                mainActivity.targetLocation = new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()));
                //Calculate the distance between the two positions and divide by 2
                mainActivity.radius =  (int) AppUtils.getDistance(currentLocation.latitude, currentLocation.longitude, mainActivity.targetLocation.latitude, mainActivity.targetLocation.longitude) / 2;

                // This runs only if every step above succeeded. The distance is truncated before
                // halving, e.g. 1735.6 becomes 1735 and then 867.
                mainActivity.updateMapView();
            }catch (Exception e){
                e.printStackTrace();
            }
            // The dialog is shown even if the compass block failed. currentDialog is set before show
            // so the activity holds the shown instance.
            dialog.setOnDismissListener(new NeighbourDismissListener(this));
            mainActivity.currentDialog=dialog;
            mainActivity.currentDialog.show();
        }
    }

    /**
     * Draws the serving cell's coverage from this.cell's coordinates. Orientation and amplitude
     * are degree strings: bearing1 and bearing2 are the orientation minus and plus half the
     * amplitude, so an orientation of 120 with an amplitude of 60 gives 90 and 150. For a sector,
     * two grey edge lines run out to 1300, which is 50 beyond the outer ring of 1250, and one
     * wedge is filled for each distance. An amplitude of exactly 360 draws five full circles with
     * the same radii and colours instead. A string that cannot be parsed throws
     * NumberFormatException to the caller.
     */
    public void drawCellRange(GoogleMap map, String orientation, String amplitude){

        //Calculate firts bearing
        double bearing1 = Double.valueOf(orientation) - Double.valueOf(amplitude)/2;
        //Calculate the seconf
        double bearing2 = Double.valueOf(orientation) + Double.valueOf(amplitude)/2;
        Log.e("MainActivity", "drawCellRange: BEARING 1 = " + bearing1 + " ; BEARING 2 = " + bearing2 );
        // Rings run from largest to smallest, and each index pairs a radius with the colour at the
        // same index. Alpha rises from 30 at radius 1250 to 90 at radius 250.
        double[] distance = {1250.0, 1000.0, 750.0, 500.0, 250.0};
        //Colors of the coverage ranges, one per distance
        int[] stroke_fill_color = {Color.argb(30,191,54,12), Color.argb(40,255,179,0),Color.argb(50,255,235,59),Color.argb(70,76,175,80),Color.argb(90, 129,212,250)};

        // This is an exact comparison: "360" or "360.0" takes the circle branch, while any other
        // value, even 359.9, draws a sector.
        if(Double.valueOf(amplitude) != 360.0 ){

            //Draw the sectored cover of the cells
            map.addPolyline(new PolylineOptions().add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())),
                    MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), 1300, bearing1)).width(5.0f).color(Color.LTGRAY));
            map.addPolyline(new PolylineOptions().add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())),
                    MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), 1300, bearing2)).width(5.0f).color(Color.LTGRAY));
            for (int i = 0; i<distance.length; i++){

                // The wedge outline is the centre, the bearing1 edge point, arc points every 2
                // degrees, and then the bearing2 edge point. The polygon closes back to the
                // centre. With bearings of 90 and 150 that gives 1 + 1 + 30 + 1 = 33 points, with
                // the point at 90 appearing twice.
                List<LatLng> polygonPoints = new ArrayList<>();
                polygonPoints.add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())));
                polygonPoints.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), distance[i], bearing1));

                // The arc stops before reaching bearing2, which is added separately afterwards. If
                // the amplitude is 0 or negative, this loop adds nothing and the wedge collapses
                // to two edge points.
                for (double bearing = bearing1; bearing < bearing2; bearing += 2) {
                    polygonPoints.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), distance[i], bearing));
                }

                polygonPoints.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), distance[i], bearing2));
                // A stroke width of 0 leaves only the translucent fill, so the overlapping rings
                // build up opacity towards the cell.
                map.addPolygon(new PolygonOptions().addAll(polygonPoints).fillColor(stroke_fill_color[i]).strokeWidth(0.0f));
            }
        } else {
            // For a full circle, one filled circle is drawn per radius, centred on the cell, with
            // the largest drawn first.
            for (int i = 0; i<distance.length; i++){

                List<LatLng> polygonPoints = new ArrayList<>();
                polygonPoints.add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())));
                polygonPoints.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), distance[i], bearing1));

                for (double bearing = bearing1; bearing < bearing2; bearing += 2) {
                    polygonPoints.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), distance[i], bearing));
                }
                polygonPoints.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), distance[i], bearing2));

                map.addCircle(new CircleOptions().center(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()))).radius(distance[i]).fillColor(stroke_fill_color[i]).strokeWidth(0));
            }
        }

    }
    /**
     * Adds one neighbour as hidden overlays: an antenna marker, plus either one wedge of radius
     * 500 with two edge lines reaching 550, or a circle of radius 500 when the amplitude is
     * exactly 360. Each overlay is created with visible(false) and stored in its tracking list so
     * that applyVisibility can reveal it later. The cell parameter shadows the field, so every
     * coordinate here comes from the neighbour.
     */
    public void drawCell(Cell2G cell, GoogleMap map, String orientation, String amplitude){

        BitmapDescriptor markerIcon = null;
        try {
            markerIcon = AppUtils.getMarkerIcon(mainActivity.getApplicationContext(), R.drawable.ic_antenna,80);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Create a map marker with icon set to markerIcon
        Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())))
                .title("Cell "+cell.getCell()).icon(markerIcon).visible(false));
        // The marker is tracked even when markerIcon is null, so it still toggles along with the
        // other overlays.
        markers.add(marker);

        //Calculate firts bearing
        double bearing1 = Double.valueOf(orientation) - Double.valueOf(amplitude)/2;
        //Calculate the seconf
        double bearing2 = Double.valueOf(orientation) + Double.valueOf(amplitude)/2;
        Log.e("MainActivity", "drawCellRange: BEARING 1 = " + bearing1 + " ; BEARING 2 = " + bearing2 );
        // There is a single ring, so each loop below over distance runs once, with i equal to 0.
        double[] distance = {500.0};
        //Colors of the coverage ranges, one per distance
        int[] stroke_fill_color = {Color.argb(40,129,212,250)};

        if(Double.valueOf(amplitude) != 360.0 ){

            //Draw the sectored cover of the neighbours cells
            Polyline pl1 = map.addPolyline(new PolylineOptions().add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())),
                    MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), distance[0]+50, bearing1)).width(3.0f)
                    .color(Color.argb(95,129,212,250)).visible(false));
            Polyline pl2 = map.addPolyline(new PolylineOptions().add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())),
                    MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), distance[0]+50, bearing2)).width(3.0f)
                    .color(Color.argb(95,129,212,250)).visible(false));

            // Edge lines exist only in the sector branch, so a neighbour with an amplitude of 360
            // adds nothing to polylines.
            polylines.add(pl1);
            polylines.add(pl2);

            for (int i = 0; i<distance.length; i++){

                List<LatLng> polygonPoints = new ArrayList<>();
                polygonPoints.add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())));
                polygonPoints.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), distance[i], bearing1));

                for (double bearing = bearing1; bearing < bearing2; bearing += 2) {
                    polygonPoints.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), distance[i], bearing));
                }

                polygonPoints.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), distance[i], bearing2));
                Polygon pg = map.addPolygon(new PolygonOptions().addAll(polygonPoints).fillColor(stroke_fill_color[i]).strokeWidth(0.0f).visible(false));
                // The sector polygon is tracked here. The circle drawn in the else branch is
                // tracked in its own list.
                polygons.add(pg);
            }
        } else {
            for (int i = 0; i<distance.length; i++){

                List<LatLng> polygonPoints = new ArrayList<>();
                polygonPoints.add(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude())));
                polygonPoints.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), distance[i], bearing1));

                for (double bearing = bearing1; bearing < bearing2; bearing += 2) {
                    polygonPoints.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), distance[i], bearing));
                }

                polygonPoints.add(MainActivity.destinationPoint(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()), distance[i], bearing2));
                // A radius of 500 matches the wedge radius in the sector branch, so sector
                // neighbours and circle neighbours cover the same extent.
                Circle c = map.addCircle(new CircleOptions().center(new LatLng(Double.valueOf(cell.getLatitude()), Double.valueOf(cell.getLongitude()))).radius(distance[i]).fillColor(stroke_fill_color[i]).strokeWidth(0).visible(false));
                circles.add(c);

            }
        }
    }
}
