/*
 * Fixes first and last once at construction and gives each iteration a fresh iterator, so the
 * progression can be walked many times.
 */
package app.math

internal open class IntProgression internal constructor(
    start: Int,
    endInclusive: Int,
    step: Int,
) : Iterable<Int> {
    /**
     * Runs before first and last are initialized, so lastInt never sees a rejected step.
     */
    init {
        if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
        if (step == Int.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
    }

    override fun iterator(): IntIterator {
        return IntProgressionIterator(first, last, step)
    }

    val first: Int = start
    val last: Int = progression.ProgressionLimits.lastInt(start, endInclusive, step)
    private val step: Int = step

    companion object
}
