/*
 * Steps from start by step until it returns end itself, so end must be exactly reachable from
 * start.
 */
package app.math

internal class LongProgressionIterator(start: Long, end: Long, private val step: Long) : LongIterator() {
    private val end = end
    private var nextExists: Boolean = if (step > 0L) start <= end else start >= end
    private var next = if (nextExists) start else end
    override fun hasNext(): Boolean {
        return nextExists
    }

    override fun nextLong(): Long {
        val value = next
        // Step is never added after end, so an end of Long.MAX_VALUE cannot overflow; once
        // exhausted, or when empty, the next call throws.
        if (value == end) {
            if (!nextExists) throw java.util.NoSuchElementException()
            nextExists = false
        } else {
            next += step
        }
        return value
    }
}
