package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

/** The great-circle helpers the cell map draws with (sectors, heading line, distances). */
public class AppUtilsGeometryTest {

    @Test
    public void distanceIsTheGreatCircleInMeters() {
        // 0.01 degree of a meridian on a 6371 km sphere; Rome to Milan.
        assertEquals(1111.95, AppUtils.getDistance(41.90, 12.50, 41.91, 12.50), 0.01);
        assertEquals(477.0, AppUtils.getDistance(41.9028, 12.4964, 45.4642, 9.1900) / 1000, 1.0);
        assertEquals(AppUtils.getDistance(41.90, 12.50, 45.46, 9.19), AppUtils.getDistance(45.46, 9.19, 41.90, 12.50), 1e-6);
    }

    @Test
    public void destinationLiesTheDistanceAlongTheCompassHeading() {
        LatLng start = new LatLng(41.90, 12.50);
        LatLng north = AppUtils.getDestinationPoint(start, 1111.95, 0);
        assertEquals(41.91, north.latitude, 1e-6);
        assertEquals(12.50, north.longitude, 1e-9);
        LatLng east = AppUtils.getDestinationPoint(start, 1000, 90);
        assertEquals(41.90, east.latitude, 1e-4);
        assertEquals(12.5 + 1000 / (111195.0 * Math.cos(Math.toRadians(41.90))), east.longitude, 1e-6);
        LatLng southWest = AppUtils.getDestinationPoint(start, 1300, 225);
        assertEquals(1300, AppUtils.getDistance(start.latitude, start.longitude, southWest.latitude, southWest.longitude), 1e-6);
        assertTrue(southWest.latitude < start.latitude && southWest.longitude < start.longitude);
    }
}
