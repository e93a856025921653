package app.util

import android.telephony.PhoneStateListener

/**
 * A PhoneStateListener for one subscription. A null subscriptionId leaves the listener on the
 * default subscription.
 */
open class SubscriptionListener(subscriptionId: Int?) : PhoneStateListener() {

    init {
        if (subscriptionId != null) {
            // The listener's subscription id is a hidden field; where the platform blocks it, the
            // listener stays on the default subscription.
            try {
                val field = PhoneStateListener::class.java.getDeclaredField("mSubId")
                field.isAccessible = true
                field.set(this, subscriptionId)
            } catch (e: ReflectiveOperationException) {
            } catch (e: SecurityException) {
            }
        }
    }
}
