/*
 * Implements k6.c_2 for a Fragment by forwarding each lifecycle call to a y6.c_2 delegate. Any
 * RemoteException is rethrown wrapped in z6.g_2. Calls that carry saved state never pass the
 * caller's bundle itself: t_2.b is applied from savedInstanceState into a fresh Bundle before the
 * delegate call, and back from that Bundle afterwards. m_2 builds one of these once a delegate
 * exists and routes getMapAsync calls through it.
 */
package x6;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMapOptions;

import y6.t_2;

final class l_2 implements k6.c_2
{
    private final y6.c_2 delegate;
    /**
     * Kept so that s can read the fragment's current arguments each time state is saved.
     */
    private final Fragment fragment;

    public l_2(Fragment fragment, y6.c_2 delegate) {
        this.delegate = c6.h_2.k(delegate);
        this.fragment = c6.h_2.k(fragment);
    }

    @Override
    public final void H(Activity activity, Bundle argsBundle, Bundle savedInstanceState) {

        // The GoogleMapOptions come from the arguments bundle under the key MapOptions. A missing
        // key yields null, and a null argsBundle throws here before the try block.
        GoogleMapOptions options = argsBundle.getParcelable("MapOptions");

        try {
            Bundle stateBundle = new Bundle();
            t_2.b(savedInstanceState, stateBundle);
            // The activity, the options and the copied state are each passed to delegate.N, with
            // the activity first converted by k6.d_2.z1.
            delegate.N(k6.d_2.z1(activity), options, stateBundle);
            t_2.b(stateBundle, savedInstanceState);
        } catch (RemoteException e) {
            throw new z6.g_2(e);
        }
    }

    @Override
    public final View I(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        k6.b_2 iView;
        try {
            Bundle stateBundle = new Bundle();
            t_2.b(savedInstanceState, stateBundle);
            // Both the inflater and the container are converted through k6.d_2.z1 before reaching
            // the delegate, which returns a k6.b_2 handle.
            iView = delegate.G0(k6.d_2.z1(layoutInflater), k6.d_2.z1(container), stateBundle);
            t_2.b(stateBundle, savedInstanceState);
        } catch (RemoteException e) {
            throw new z6.g_2(e);
        }

        // The handle is unwrapped through k6.d_2.j1 and cast. A result that is not a View throws
        // ClassCastException here.
        return (View) k6.d_2.j1(iView);
    }

    @Override
    public final void j() {
        try {
            delegate.j();
        } catch (RemoteException e) {
            throw new z6.g_2(e);
        }
    }

    @Override
    public final void a() {
        try {
            delegate.a();
        } catch (RemoteException e) {
            throw new z6.g_2(e);
        }
    }

    @Override
    public final void l() {
        try {
            delegate.l();
        } catch (RemoteException e) {
            throw new z6.g_2(e);
        }
    }

    @Override
    public final void G() {
        try {
            delegate.G();
        } catch (RemoteException e) {
            throw new z6.g_2(e);
        }
    }

    @Override
    public final void r(Bundle savedInstanceState) {

        try {
            Bundle stateBundle = new Bundle();
            t_2.b(savedInstanceState, stateBundle);
            delegate.r(stateBundle);
            t_2.b(stateBundle, savedInstanceState);
        } catch (RemoteException e) {
            throw new z6.g_2(e);
        }
    }

    @Override
    public final void s(Bundle savedInstanceState) {

        try {
            Bundle stateBundle = new Bundle();
            t_2.b(savedInstanceState, stateBundle);
            Bundle fragArguments = fragment.getArguments();
            // MapOptions is copied from the fragment arguments into the outgoing bundle only when
            // the arguments exist and contain that key. Without them, delegate.s receives only the
            // copied saved state.
            if ((fragArguments != null) && (fragArguments.containsKey("MapOptions"))) {
                t_2.c(stateBundle, "MapOptions", fragArguments.getParcelable("MapOptions"));
            }

            delegate.s(stateBundle);
            t_2.b(stateBundle, savedInstanceState);
        } catch (RemoteException e) {
            throw new z6.g_2(e);
        }
    }

    @Override
    public final void n() {

        try {
            delegate.n();
        } catch (RemoteException e) {
            throw new z6.g_2(e);
        }
    }

    @Override
    public final void q() {

        try {
            delegate.q();
        } catch (RemoteException e) {
            throw new z6.g_2(e);
        }
    }

    @Override
    public final void onLowMemory() {

        try {
            delegate.onLowMemory();
        } catch (RemoteException e) {
            throw new z6.g_2(e);
        }
    }

    public final void getMapAsync(f_2 callback) {
        try {
            // The caller's callback is wrapped together with this adapter in a k_2 before it is
            // registered through delegate.y.
            delegate.y(new k_2(this, callback));
        } catch (RemoteException e) {
            throw new z6.g_2(e);
        }
    }

}
