/*
 * Gets the ServiceState for a subscription. From API O the value is read directly from
 * TelephonyManager, and only a SecurityException on that read switches to the listener path. Below
 * O the listener path is the only one. requestServiceState asks SingleUpdateHelper, through
 * TimedLookup, for one LISTEN_SERVICE_STATE update and may yield null.
 */
package app.telephony

import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import app.lookup.TimedLookup
import app.util.SubscriptionListener

internal class ServiceStateReader {
    fun getServiceState(telephonyManager: TelephonyManager, subscriptionId: Int): ServiceState? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // A null from this direct read is returned as is and does not trigger the listener
                // fallback.
                telephonyManager.serviceState
            } catch (e: SecurityException) {
                requestServiceState(telephonyManager, subscriptionId)
            }
        } else {
            requestServiceState(telephonyManager, subscriptionId)
        }

    private fun requestServiceState(telephonyManager: TelephonyManager, subscriptionId: Int): ServiceState? =
        TimedLookup.lookup(subscriptionId, PhoneStateListener.LISTEN_SERVICE_STATE) {
            SingleUpdateHelper.requestSingleUpdate(
                telephonyManager = telephonyManager,
                type = PhoneStateListener.LISTEN_SERVICE_STATE) { callback ->
                ServiceStateListener(subscriptionId, callback)
            }
        }

    private class ServiceStateListener(
        subscriptionId: Int?,
        private val callback: (ServiceStateListener, ServiceState) -> Unit
    ) : SubscriptionListener(subscriptionId) {
        override fun onServiceStateChanged(state: ServiceState?) {
            // Null states are ignored and do not end SingleUpdateHelper's wait.
            state?.let { callback(this, it) }
        }
    }
}
