/*
 * An inclusive Int range: a step-1 progression that also answers membership by comparing with
 * first and last, where all empty ranges are equal and hash to -1.
 */
package app.math

internal class IntRange(
    start: Int,
    endInclusive: Int
) : IntProgression(start, endInclusive, 1), Membership<Int> {
    fun isEmpty(): Boolean = first > last

    val start: Int get() = first

    override fun contains(value: Int): Boolean = first <= value && value <= last

    override fun equals(other: Any?): Boolean {
        return other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)
    }

    override fun hashCode(): Int {
        // The sum wraps on overflow; first 2 and last 5 give 31 * 2 + 5 = 67.
        return if (isEmpty()) -1 else 31 * first + last
    }

    override fun toString(): String = "$first..$last"

    companion object {

        val EMPTY: IntRange = IntRange(1, 0)
    }
}
