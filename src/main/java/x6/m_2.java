/*
 * Delays creating the l_2 adapter until both an Activity and a k6.e_2 listener have been set, in
 * either order, and queues any getMapAsync callbacks that arrive earlier. Both setters call
 * tryInitMap. Once it hands a new l_2 to the listener, it replays every queued callback through
 * b() and empties the queue.
 */
package x6;

import android.app.Activity;
import android.app.Fragment;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y6.u_2;

final class m_2 extends k6.a_2 {

    protected k6.e_2 mapDelegate;

    Activity activity;
    /**
     * Holds the callbacks requested before an adapter existed; it is drained only by tryInitMap.
     */
    private final List pendingCallbacks = new ArrayList();
    private final Fragment fragment;

    m_2(Fragment fragment) {
        this.fragment = fragment;
    }

    public final void getMapAsync(f_2 callback) {
        // A non-null b() means an adapter is already in place, so the request goes to it directly
        // instead of being queued.
        if (b() != null) {
            ((l_2) b()).getMapAsync(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    public final void tryInitMap() {
        // All three conditions must hold, which makes repeated calls harmless: after one
        // successful setup, b() is no longer null.
        if ((activity != null) && (mapDelegate != null) && (b() == null)) {
            try {
                e_2.a(activity);
                y6.c_2 delegate = u_2.a(activity, null).O(k6.d_2.z1(activity));
                // When no delegate is produced, setup stops and the queued callbacks stay for a
                // later attempt.
                if (delegate == null) {
                    return;
                }

                this.mapDelegate.a(new l_2(fragment, delegate));
                Iterator iterator = pendingCallbacks.iterator();
                while(iterator.hasNext()) {
                    f_2 next = (f_2) iterator.next();
                    ((l_2) b()).getMapAsync(next);
                }
                // The queue is cleared after replay so that no callback is registered twice.
                pendingCallbacks.clear();
            } catch (RemoteException e) {
                throw new z6.g_2(e);
            } catch (y5.c_2 e) {
                // ignored
            }
        }
    }

    /**
     * Storing the activity first and then retrying setup covers the case where the listener
     * arrived before the activity.
     */
    static void setActivity(m_2 helper, Activity activity) {
        helper.activity = activity;
        helper.tryInitMap();
    }

    @Override
    protected final void a(k6.e_2 listener) {
        // Setup is retried here for the case where the activity was set before the listener.
        this.mapDelegate = listener;
        tryInitMap();
    }
}
