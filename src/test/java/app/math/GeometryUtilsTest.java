package app.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * GeometryUtils' ranges and bounds over the app.math range and progression classes.
 */
public class GeometryUtilsTest {

    private static List<Integer> values(Iterable<Integer> progression) {
        List<Integer> out = new ArrayList<>();
        for (int value : progression) {
            out.add(value);
        }
        return out;
    }

    @Test
    public void rangesAndBounds() {
        IntRange span = GeometryUtils.span(0, 3);
        assertEquals(Arrays.asList(0, 1, 2), values(span));
        assertTrue(span.contains(2));
        assertFalse(span.contains(3));
        assertTrue(GeometryUtils.rangeTo(1.0, 2.0).contains(2.0));
        assertTrue(GeometryUtils.contains(new LongRange(1L, 5L), 5));
        assertFalse(GeometryUtils.contains(new LongRange(1L, 5L), 6));
        assertEquals(5, GeometryUtils.bound(3, 5));
        assertEquals(7, GeometryUtils.bound(7, 5));
    }

    @Test
    public void emptyRanges() {
        IntRange empty = GeometryUtils.span(5, 5);
        assertTrue(empty.isEmpty());
        assertTrue(values(empty).isEmpty());
        // All empty ranges are equal, whatever their bounds.
        assertEquals(GeometryUtils.span(9, 2), empty);
        assertEquals(-1, empty.hashCode());
        assertTrue(GeometryUtils.span(0, Integer.MIN_VALUE).isEmpty());
        assertTrue(new LongRange(3L, 2L).isEmpty());
        assertEquals(new LongRange(3L, 2L), new LongRange(8L, 0L));
        // Reversed or NaN bounds contain nothing.
        assertFalse(GeometryUtils.rangeTo(2.0, 1.0).contains(1.5));
        assertFalse(GeometryUtils.rangeTo(Double.NaN, 1.0).contains(0.0));
        assertFalse(GeometryUtils.rangeTo(0.0, 1.0).contains(Double.NaN));
    }

    @Test
    public void progressionsStopOnTheirLastValue() {
        assertEquals(Arrays.asList(10, 7, 4, 1), values(new IntProgression(10, 0, -3)));
        assertEquals(8L, new LongProgression(0L, 10L, 4L).getLast());
        // Stepping to the end of Int does not overflow into another round.
        assertEquals(Arrays.asList(Integer.MAX_VALUE - 1, Integer.MAX_VALUE),
                values(new IntRange(Integer.MAX_VALUE - 1, Integer.MAX_VALUE)));
        for (int step : new int[] {0, Integer.MIN_VALUE}) {
            try {
                new IntProgression(0, 1, step);
                throw new AssertionError("step " + step + " accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
