/*
 * A Long progression whose every iteration gets a new iterator over first, last and step, so it
 * can be walked again.
 */
package app.math

/**
 * A progression of values of type `Long`.
 */
internal open class LongProgression internal constructor(
    start: Long,
    endInclusive: Long,
    step: Long,
) : Iterable<Long> {
    init {
        if (step == 0L) throw IllegalArgumentException("Step must be non-zero.")
        if (step == Long.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.")
    }

    override operator fun iterator(): LongIterator = LongProgressionIterator(first, last, step)

    val first: Long = start
    /**
     * Computed after the init block, so lastLong only receives a step that passed its checks.
     */
    val last: Long = progression.ProgressionLimits.lastLong(start, endInclusive, step)
    private val step: Long = step

    companion object
}
