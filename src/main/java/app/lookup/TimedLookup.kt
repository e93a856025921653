package app.lookup

import android.os.SystemClock

/**
 * Runs a telephony lookup and keeps its result for a short time, so readers asking for the same
 * subscription and listener type in quick succession do not each register a listener again.
 */
object TimedLookup {

    /**
     * How long a looked-up value is reused.
     */
    private const val VALID_MILLIS = 1000L

    private val results = HashMap<Pair<Int?, Int>, Pair<Long, Any>>()

    /**
     * A null result is not kept, so the next call runs block again.
     */
    fun <T> lookup(subscriptionId: Int?, type: Int, block: () -> T?): T? {
        val key = subscriptionId to type
        synchronized(results) {
            val kept = results[key]
            if (kept != null && SystemClock.elapsedRealtime() - kept.first < VALID_MILLIS) {
                // Each listener type yields one value type, so the key's value is a T.
                @Suppress("UNCHECKED_CAST")
                return kept.second as T
            }
        }
        val value = block() ?: return null
        synchronized(results) {
            results[key] = SystemClock.elapsedRealtime() to (value as Any)
        }
        return value
    }
}
