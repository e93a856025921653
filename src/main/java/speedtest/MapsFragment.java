/*
 * Shows a map on which the user picks a position, writing the chosen latitude and longitude into
 * the static text fields of AddCellActivity. The map arrives later through onMapReady, which
 * centres the camera on the PositionService position (or a fixed fallback), places one marker and
 * installs a tap handler that moves that single marker. An "UPDATE_CAMERA_MAP" broadcast recentres
 * the camera; its receiver is registered in onResume and unregistered in onPause, both only when a
 * location permission is granted. The hosting fragment's lifecycle calls are forwarded to the
 * MapView.
 */
package speedtest;

import android.Manifest;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import app.settings.AppUtils;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.activities.AddCellActivity;
import com.mitavan.smartagentpro.services.PositionService;

/**
 * Map fragment.
 *
 */
public class MapsFragment extends Fragment implements OnMapReadyCallback
{
    /**
     * Maps fragment variables.
     */
    String TAG = "MapsFragment";
    /**
     * Receives every lifecycle call forwarded from this fragment, which the MapView needs in order
     * to render.
     */
    MapView mapView;
    ImageButton enlargeButton;
    ImageButton satelliteButton;
    /**
     * Belongs to this fragment instance. It is assigned in onMapReady, and the
     * receiver and the satellite button both use it.
     */
    private GoogleMap googleMap;

    // Register the camera update receiver
    private void registerCameraReceiver() {
        // Called only from onResume, after the permission check there, so each resume registers
        // the receiver again and onPause removes it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_CAMERA_MAP");
        getActivity().registerReceiver(cameraReceiver, intentFilter);
    }

    // Broadcast receiver for camera updates
    private final BroadcastReceiver cameraReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only "UPDATE_CAMERA_MAP" is handled; any other action falls through the switch and
            // does nothing.
            switch (action) {
                case "UPDATE_CAMERA_MAP": {
                    Log.d(TAG, "onReceive: INTENT UPDATE CAMERA MAP");
                    // The position is read when the broadcast arrives, so the camera goes to the
                    // latest PositionService value at zoom 13.
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(getCurrentLatLng())
                            .zoom(13)
                            .build();
                    // A broadcast that arrives before onMapReady finds googleMap null and is
                    // ignored.
                    if (googleMap != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                }
                break;
            }
        }
    };

    // Method that prepare the map
    @Override
    public void onMapReady(final GoogleMap map) {
        // Map controller instance
        googleMap = map;

        // Check location permision
        boolean hasPermissionFineLocation = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // The my-location layer needs fine location permission; without it the map works but shows
        // no location dot.
        if(hasPermissionFineLocation) {
            googleMap.setMyLocationEnabled(true);
        }

        // Initialize camera position on the current location
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(getCurrentLatLng())
                .zoom(13)
                .build();
        // This zoom-13 view is replaced later in this method by a zoom-16 view of the same point,
        // after the marker is placed.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // Check location permissions
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        // The location dot can stay visible, but the map's own button to jump to it is hidden.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Closer camera position on the current location
        CameraPosition cameraPosition2 = new CameraPosition.Builder()
                .target(getCurrentLatLng())
                .zoom(16)
                .build();

        // Set default marker and add on the map
        Bitmap defaultMarker = ((BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.mipmap.ic_marker_antenna)).getBitmap();
        // Marker is 40 dp square, converted to pixels for this screen; the scaled bitmap is final
        // because the tap handler reuses it for each new marker.
        int markerSize = AppUtils.dpToPx(40, getActivity());
        final Bitmap scaledMarker = Bitmap.createScaledBitmap(defaultMarker, markerSize, markerSize, false);
        final MarkerOptions markerOptions = new MarkerOptions()
                .position(getCurrentLatLng())
                .icon(BitmapDescriptorFactory.fromBitmap(scaledMarker));
        // First marker at the current position; the tap handler removes it with clear().
        googleMap.addMarker(markerOptions);

        // Fill the latitude and longitude cells for the new position
        try {
            // The fields are statics of AddCellActivity; if setting them throws, the error is
            // printed and map setup still goes on. Each call to getCurrentLatLng reads
            // PositionService again.
            AddCellActivity.latitudeEditText.setText(String.valueOf(getCurrentLatLng().latitude).replaceAll(",", "."));
            AddCellActivity.longitudeEditText.setText(String.valueOf(getCurrentLatLng().longitude).replaceAll(",", "."));
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition2));

        // Map events
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Each tap builds a fresh marker with the same scaled icon.
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(scaledMarker));
                // clear() removes every marker first, so at most one tapped marker is on the map
                // at a time.
                googleMap.clear();
                // Moves the camera to the tapped point without changing the zoom.
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                googleMap.addMarker(markerOptions);

                // Fill the latitude and longitude cells for the new position
                try {
                    AddCellActivity.latitudeEditText.setText(String.valueOf(latLng.latitude).replaceAll(",", "."));
                    AddCellActivity.longitudeEditText.setText(String.valueOf(latLng.longitude).replaceAll(",", "."));
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    // Get method for current lat long
    public LatLng getCurrentLatLng() {
        // Fallback coordinates. If the latitude read throws, neither value is replaced; if only
        // the longitude read throws, the real latitude is paired with the fallback longitude.
        double lat = 41.89193;
        double lng = 12.51133;
        try {
            lat = Double.valueOf(PositionService.getLatitude());
            lng = Double.valueOf(PositionService.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new LatLng(lat, lng);
    }

    // Instance map
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_maps, container, false);
        mapView = (MapView) v.findViewById(R.id.mapView);
        // MapView needs its own onCreate; onResume is called here at once so the map starts
        // rendering without waiting for the fragment's onResume.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        try {
            // Initialising the maps library before use; a failure is printed and the view is still
            // returned.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The map arrives later through onMapReady; until then googleMap stays null.
        mapView.getMapAsync(this);

        // Button to hide/show map
        enlargeButton = (ImageButton) v.findViewById(R.id.buttonEnlarge);
        enlargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen from the state read before toggleMapAnimation runs, so an
                // expanded map gets the expand icon.
                if (AddCellActivity.isMapExpanded())
                {
                    enlargeButton.setImageResource(R.mipmap.ic_expand);
                }
                else {
                    enlargeButton.setImageResource(R.mipmap.ic_collapse);
                }
                AddCellActivity.toggleMapAnimation();
            }
        });

        // Button to switch between Normal mode and Satellite view
        satelliteButton = (ImageButton) v.findViewById(R.id.buttonSatellite);
        satelliteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hybrid and normal swap with each other; any other type leaves the map and the
                // icon unchanged.
                if (googleMap == null) {
                    return;
                }
                switch (googleMap.getMapType()) {
                    case GoogleMap.MAP_TYPE_HYBRID:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        // The icon tracks the type just set: off for normal, on for hybrid.
                        satelliteButton.setImageResource(R.mipmap.ic_satellite_off);
                        break;
                    case GoogleMap.MAP_TYPE_NORMAL:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        satelliteButton.setImageResource(R.mipmap.ic_satellite_on);
                        break;
                }
            }
        });
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the superclass work; map setup happens in onCreateView.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the MapView's resources once the fragment is gone.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Lets the MapView release memory when the system asks.
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

        // With neither fine nor coarse location granted, pause skips both steps below, matching
        // onResume, which under the same condition never registered the receiver.
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        try
        {
            // googleMap can still be null if the map never became ready; the catch prints the
            // error, and the unregister step still runs.
            googleMap.setMyLocationEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch prints it.
            getActivity().unregisterReceiver(cameraReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded before the permission check, so the map resumes even when location access is
        // denied.
        mapView.onResume();

        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        try {
            // Turns the location dot back on after onPause turned it off; the catch covers a map
            // that is not ready yet.
            googleMap.setMyLocationEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered again on each resume; the matching unregister is in onPause.
        registerCameraReceiver();
    }
}
