/*
 * Step-1 Long progression that also tests membership against first and last; empty ranges all
 * equal each other and hash to -1.
 */
package app.math

/**
 * A range of values of type `Long`.
 */
internal class LongRange(
    start: Long,
    endInclusive: Long,
) : LongProgression(start, endInclusive, 1), Membership<Long> {
    fun isEmpty(): kotlin.Boolean = first > last

    override fun equals(other: kotlin.Any?): kotlin.Boolean {
        return other is LongRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)
    }

    override fun hashCode(): kotlin.Int {
        // Folds each 64-bit bound into 32 bits by xoring its high and low halves; first 1 and last
        // 2 give 31 * 1 + 2 = 33.
        return if (isEmpty()) -1 else (31 * (first xor (first ushr 32)) + (last xor (last ushr 32))).toInt()
    }

    override fun toString(): kotlin.String = "$first..$last"

    override operator fun contains(value: Long): kotlin.Boolean = first <= value && value <= last

    companion object {

        internal val EMPTY: LongRange = LongRange(1 , 0)
    }
}
