/*
 * Passes each LatLng received by m0 unchanged to the stored c_2.e_2 listener's a method.
 */
package x6;

import com.google.android.gms.maps.model.LatLng;

final class r_2 extends y6.k_2 {
    final c_2.e_2 callback;

    r_2(c_2 controller, c_2.e_2 listener) {
        callback = listener;
    }

    @Override
    public final void m0(LatLng latLng) {
        callback.a(latLng);
    }
}
