package progression

/**
 * The last value a progression really reaches: from start, in steps of step, not beyond
 * endInclusive. Callers have already rejected a zero step.
 */
object ProgressionLimits {

    /**
     * With start past endInclusive the progression is empty and endInclusive is returned as is.
     */
    fun lastInt(start: Int, endInclusive: Int, step: Int): Int = when {
        step > 0 -> if (start >= endInclusive) endInclusive else endInclusive - differenceModulo(endInclusive, start, step)
        else -> if (start <= endInclusive) endInclusive else endInclusive + differenceModulo(start, endInclusive, -step)
    }

    fun lastLong(start: Long, endInclusive: Long, step: Long): Long = when {
        step > 0 -> if (start >= endInclusive) endInclusive else endInclusive - differenceModulo(endInclusive, start, step)
        else -> if (start <= endInclusive) endInclusive else endInclusive + differenceModulo(start, endInclusive, -step)
    }

    // (a - b) mod c, worked out on each operand's remainder so that a - b cannot overflow.
    private fun differenceModulo(a: Int, b: Int, c: Int): Int = mod(mod(a, c) - mod(b, c), c)

    private fun differenceModulo(a: Long, b: Long, c: Long): Long = mod(mod(a, c) - mod(b, c), c)

    private fun mod(a: Int, b: Int): Int {
        val mod = a % b
        return if (mod >= 0) mod else mod + b
    }

    private fun mod(a: Long, b: Long): Long {
        val mod = a % b
        return if (mod >= 0) mod else mod + b
    }
}
