/*
 * Reads physical channel configurations for a subscription, but only on API levels P and Q. On any
 * other level it returns an empty list without querying. On those two levels it registers a
 * single-update listener for the flag constant below, through TimedLookup and SingleUpdateHelper,
 * and a null result also becomes an empty list.
 */
package app.telephony

import android.os.Build
import android.telephony.TelephonyManager
import app.lookup.TimedLookup
import app.model.PhysicalChannelConfig
import app.util.SubscriptionListener

internal class PhysicalChannelReader {

    fun getPhysicalChannels(telephonyManager: TelephonyManager, subscriptionId: Int): List<PhysicalChannelConfig> =
        if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT &&
            Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            TimedLookup.lookup(subscriptionId, LISTEN_PHYSICAL_CHANNEL_CONFIGURATION) {
                SingleUpdateHelper.requestSingleUpdate(
                    telephonyManager = telephonyManager,
                    type = LISTEN_PHYSICAL_CHANNEL_CONFIGURATION) { callback ->
                    PhysicalChannelListener(subscriptionId, callback)
                }
            } ?: emptyList()
        } else {
            emptyList()
        }

    private class PhysicalChannelListener(
        subscriptionId: Int?,
        private val callback: (PhysicalChannelListener, List<PhysicalChannelConfig>) -> Unit
    ) : SubscriptionListener(subscriptionId)

    companion object {
        // PhoneStateListener flag that is not part of the public SDK
        private const val LISTEN_PHYSICAL_CHANNEL_CONFIGURATION = 0x00100000
    }
}
