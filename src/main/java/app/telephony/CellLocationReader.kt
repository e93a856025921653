/*
 * Gets the current cell location for an optional subscription id. It first listens for a single
 * update and, if that yields null, reads TelephonyManager.cellLocation directly. The listener
 * forwards only non-null locations through its callback, which SingleUpdateHelper uses to
 * unregister it and end its wait.
 */
package app.telephony

import android.telephony.CellLocation
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import app.lookup.TimedLookup
import app.util.SubscriptionListener

internal class CellLocationReader {

    fun getCellLocation(telephonyManager: TelephonyManager, subscriptionId: Int?) =
        requestCellLocation(telephonyManager, subscriptionId)
            ?: try {
                // This runs only when requestCellLocation returned null.
                telephonyManager.cellLocation
            } catch (npe: NullPointerException) {
                // The framework call may throw instead of returning null
                null
            }

    private fun requestCellLocation(telephonyManager: TelephonyManager, subscriptionId: Int?) =
        TimedLookup.lookup(subscriptionId, PhoneStateListener.LISTEN_CELL_LOCATION) {
            SingleUpdateHelper.requestSingleUpdate(
                telephonyManager = telephonyManager,
                type = PhoneStateListener.LISTEN_CELL_LOCATION) { callback ->
                CellLocationListener(subscriptionId, callback)
            }
        }

    private class CellLocationListener(
        subscriptionId: Int?,
        private val callback: (CellLocationListener, CellLocation) -> Unit
    ) : SubscriptionListener(subscriptionId) {
        @Suppress("DEPRECATION")
        override fun onCellLocationChanged(location: CellLocation?) {
            super.onCellLocationChanged(location)
            // Null locations are dropped, so the listener stays registered until a real value
            // arrives or SingleUpdateHelper removes it after its timeout.
            location?.let { callback(this, it) }
        }
    }
}
