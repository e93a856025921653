/*
 * Thin static wrappers that forward range creation, lower-bound clamping, membership tests and
 * half-open spans to the IntRangesKt and DoubleRangesKt helpers.
 */
package app.math;

public final class GeometryUtils {

  public static ClosedRange<Double> rangeTo(double start, double end) {
    return DoubleRangesKt.rangeTo(start, end);
  }

  public static int bound(int value, int limit) {
    return IntRangesKt.coerceAtLeast(value, limit);
  }

  public static boolean contains(Membership<Long> bounds, int value) {
    return IntRangesKt.contains(bounds, value);
  }

  public static IntRange span(int from, int to) {
    return IntRangesKt.until(from, to);
  }
}
