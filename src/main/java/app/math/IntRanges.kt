/*
 * Int helpers: exclusive-end ranges, a lower clamp and Long membership tests.
 */
package app.math

infix internal fun Int.until(to: Int): IntRange {
    // Int.MIN_VALUE - 1 would wrap around, so an empty range is returned instead.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    return IntRange(this, to - 1)
}

infix internal fun Int.coerceAtLeast(minimumValue: Int): Int {
    return if (this < minimumValue) minimumValue else this
}

internal operator fun Membership<Long>.contains(value: Int): Boolean = contains(value.toLong())
