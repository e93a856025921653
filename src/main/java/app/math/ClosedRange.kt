package app.math

/**
 * A range of values of type `T` that can tell whether it contains a value.
 */
interface ClosedRange<T : Comparable<T>> : Membership<T> {
    /**
     * Overrides Membership.contains, so `in` works on any ClosedRange.
     */
    override operator fun contains(value: T): Boolean
}
