/*
 * An inclusive range of doubles; all empty ranges are equal to each other and hash to -1.
 */
package app.math

internal class ClosedDoubleRange(private val start: Double, private val endInclusive: Double) : ClosedRange<Double> {
    override fun contains(value: Double) = value >= start && value <= endInclusive
    /**
     * Negated so that a NaN bound, which fails every comparison, makes the range empty.
     */
    fun isEmpty(): Boolean = !(start <= endInclusive)

    override fun equals(other: Any?): Boolean = other is ClosedDoubleRange &&
            (isEmpty() && other.isEmpty() ||
                    start == other.start && endInclusive == other.endInclusive)

    override fun hashCode(): Int =
        if (isEmpty()) -1 else 31 * start.hashCode() + endInclusive.hashCode()

    override fun toString(): String = "$start..$endInclusive"
}
