/*
 * Yields start, start + step and so on until it returns end itself, so end must be exactly
 * reachable from start by step.
 */
package app.math

import java.util.NoSuchElementException

internal class IntProgressionIterator(
    start: Int,
    end: Int,
    private val step: Int
) : IntIterator() {
    private val end = end
    /**
     * Empty when start lies beyond end in the step's direction; next then holds end, so the first
     * nextInt takes the throwing branch.
     */
    private var nextExists: Boolean = if (step > 0) start <= end else start >= end
    private var next = if (nextExists) start else end
    override fun hasNext(): Boolean {
        return nextExists
    }

    override fun nextInt(): Int {
        val value = next
        // Stopping on equality means step is never added to end, so an end of Int.MAX_VALUE does
        // not overflow.
        if (value == end) {
            if (!nextExists) throw NoSuchElementException()
            nextExists = false
        } else {
            next += step
        }
        return value
    }
}
