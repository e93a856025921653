package app.util

import android.os.Handler
import android.os.Looper

/**
 * The main thread's handler, on which telephony listeners are registered and removed.
 */
object ThreadHolder {
    val mainHandler: Handler = Handler(Looper.getMainLooper())
}
