/*
 * Holds a width and height pair with value equality, a hash of width × 32713 + height, and a text
 * form like 3x2. For example, width 3 and height 2 hash to 98141. Very large values wrap around
 * under int arithmetic.
 */
package x9;

public final class GridSize
{
    private int width;
    private int height;

    @Override
    public boolean equals(final Object o) {
        if (o instanceof GridSize) {
            final GridSize gridSize = (GridSize)o;
            if (this.width == gridSize.width && this.height == gridSize.height) {
                return true;
            }
        }
        return false;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public int hashCode() {
        return this.width * 32713 + this.height;
    }

    @Override
    public String toString() {
        return "" + this.width + "x" + this.height;
    }
}
