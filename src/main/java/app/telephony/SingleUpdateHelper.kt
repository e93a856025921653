package app.telephony

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import app.util.ThreadHolder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal object SingleUpdateHelper {
    fun <T> requestSingleUpdate(
        telephonyManager: TelephonyManager,
        type: Int,
        timeoutMillis: Long = 1000,
        getListener: (((PhoneStateListener, T) -> Unit) -> PhoneStateListener)
    ): T? {
        @Suppress("DEPRECATION")
        if (telephonyManager.simState == TelephonyManager.SIM_STATE_ABSENT) {
            // No SIM present, so no value is requested
            return null
        }

        // The latch lets the calling thread wait for the first callback, which arrives on the main
        // thread.
        val latch = CountDownLatch(1)
        var ret: T? = null
        var listener: PhoneStateListener? = null

        // Registration runs on the main handler. If this method is called on the main thread, the
        // post cannot run before the await ends, so the result is always null after the timeout.
        ThreadHolder.mainHandler.post {
            listener = getListener { phoneStateListener, value ->
                // Unregister after the first value
                @Suppress("DEPRECATION")
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)

                // ret is written on the main thread and read after await; countDown orders that
                // write before the read.
                ret = value
                latch.countDown()
            }.also {
                @Suppress("DEPRECATION")
                telephonyManager.listen(it, type)
            }
        }

        try {
            // Returns after the first value or after timeoutMillis (default 1000 ms). On an interrupt
            // the interrupt flag is restored, and whatever ret holds is returned.
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            // Keep the interrupt status for the caller
            Thread.currentThread().interrupt()
        }

        listener?.run {
            // Unregisters on the main thread, the same thread it was registered on.
            ThreadHolder.mainHandler.post {
                // Unregister listener in case the callback was not received
                @Suppress("DEPRECATION")
                telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE)
            }
        }

        return ret
    }
}
