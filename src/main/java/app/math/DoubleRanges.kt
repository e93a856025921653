/*
 * Lets `a..b` on doubles build an inclusive ClosedDoubleRange from a to b.
 */
package app.math

operator fun Double.rangeTo(that: Double): ClosedRange<Double> =
    ClosedDoubleRange(this, that)
