package app.math

/**
 * Tests whether a value of type `T` belongs to a set of values.
 */
interface Membership<in T : Comparable<T>> {
    /**
     * The operator form allows `value in membership`, and T is contravariant.
     */
    operator fun contains(value: T): Boolean
}
