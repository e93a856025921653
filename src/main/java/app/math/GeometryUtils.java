package app.math;

/**
 * These are static forwarders to the range helpers, returning each delegate's result unchanged.
 */
public final class GeometryUtils extends IntRangesKt {

  public static DoubleBounds rangeTo(double start, double end) {
    return DoubleRangesKt.rangeTo(start, end);
  }

  public static int bound(int value, int limit) {
    return IntRangesKt.bound(value, limit);
  }

  public static boolean contains(IntBounds bounds, int value) {
    return IntRangesKt.contains(bounds, value);
  }

  public static IntSpan span(int from, int to) {
    return IntRangesKt.span(from, to);
  }
}
