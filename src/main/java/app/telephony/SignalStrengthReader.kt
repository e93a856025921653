/*
 * Gets the SignalStrength for an optional subscription id and prefers one update from a
 * LISTEN_SIGNAL_STRENGTHS listener over a direct read. getSignalStrength tries
 * requestSignalStrength first and falls back to readSignalStrength only when that yields null.
 */
package app.telephony

import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import app.lookup.TimedLookup
import app.util.SubscriptionListener

internal class SignalStrengthReader {

    private fun readSignalStrength(telephonyManager: TelephonyManager) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            telephonyManager.signalStrength
        } else {
            null
        }

    private fun requestSignalStrength(telephonyManager: TelephonyManager, subscriptionId: Int?) =
        TimedLookup.lookup(subscriptionId, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) {
            SingleUpdateHelper.requestSingleUpdate(
                telephonyManager = telephonyManager,
                type = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) { callback ->
                SignalStrengthListener(subscriptionId, callback)
            }
        }

    fun getSignalStrength(telephonyManager: TelephonyManager, subscriptionId: Int?) =
        requestSignalStrength(telephonyManager, subscriptionId) ?: readSignalStrength(telephonyManager)

    private class SignalStrengthListener(
        subscriptionId: Int?,
        private val callback: (SignalStrengthListener, SignalStrength) -> Unit
    ) : SubscriptionListener(subscriptionId) {
        override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
            super.onSignalStrengthsChanged(signalStrength)
            // Only non-null strengths reach the callback, which unregisters this listener and
            // releases SingleUpdateHelper's wait.
            signalStrength?.let { callback(this, it) }
        }
    }
}
