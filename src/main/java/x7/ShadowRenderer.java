/*
 * Draws soft shadows on a Canvas with gradient paints built from one base colour at three alphas:
 * dark, mid and fully transparent. drawRectShadow fills a vertical linear gradient. drawArcShadow
 * fills a pie slice with a radial gradient that is scaled vertically to fit the rectangle. For a
 * forward sweep it also clips out the arc's own area, so shading stays outside the shape. The
 * gradient colour and position arrays are static, so every instance writes into the same arrays on
 * each draw call.
 */
package x7;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowRenderer
{
    /**
     * There are four radial stops. Entries 1 and 2 are rewritten on each drawArcShadow call from
     * the shadow size; 0 and 1 stay fixed.
     */
    private static final float[] radialPositions = {0f, 0f, .5f, 1f};
    private static final float[] linearPositions = {0f, .5f, 1f};
    /**
     * These are filled just before each gradient is built, so their contents reflect the last draw
     * call made.
     */
    private static final int[] radialColors = new int[4];
    private static final int[] linearColors = new int[3];
    private final Paint linearPaint;
    private final Paint radialPaint;
    private final Paint solidPaint;
    private final Path arcPath = new Path();
    /**
     * Colour 0 is fully transparent.
     */
    private Paint clearPaint = new Paint();
    private int midColor;
    private int darkColor;
    private int transparentColor;

    public ShadowRenderer()
    {
        this(Color.BLACK);
    }

    public ShadowRenderer(final int baseColor)
    {
        this.solidPaint = new Paint();
        this.setBaseColor(baseColor);
        this.clearPaint.setColor(0);
        (this.radialPaint = new Paint(4)).setStyle(Paint.Style.FILL);
        this.linearPaint = new Paint(this.radialPaint);
    }

    public void drawArcShadow(final Canvas canvas, final Matrix matrix, RectF rect, final int shadowSize, float startAngle,
                              float sweepAngle) {
        // For a negative sweep, the colours run transparent, then mid, then dark toward the outer
        // edge. For a forward sweep the order is reversed: dark at the inner stop, fading outward
        // to transparent.
        final boolean sweepsBackward = sweepAngle < 0.0f;
        Path arcPath = this.arcPath;
        if (sweepsBackward) {
            final int[] radialColors = ShadowRenderer.radialColors;
            radialColors[0] = 0;
            radialColors[1] = this.transparentColor;
            radialColors[2] = this.midColor;
            radialColors[3] = this.darkColor;
        }
        else {
            // The slice path is built from the centre before rect is enlarged, so it covers only
            // the original arc area that is later clipped out.
            arcPath.rewind();
            arcPath.moveTo(rect.centerX(), rect.centerY());
            arcPath.arcTo(rect, startAngle, sweepAngle);
            arcPath.close();
            // The negative inset grows the caller's rect by shadowSize on every side. For example,
            // a 100 wide rect with shadowSize 10 becomes 120 wide.
            rect.inset(-shadowSize, -shadowSize);
            final int[] radialColors = ShadowRenderer.radialColors;
            radialColors[0] = 0;
            radialColors[1] = this.darkColor;
            radialColors[2] = this.midColor;
            radialColors[3] = this.transparentColor;
        }
        final float width = rect.width();
        final float gradientRadius;
        final float radius = gradientRadius = width / 2.0f;
        // A zero or negative width returns before drawing, which also avoids dividing by zero in
        // the next line.
        if (radius <= 0.0f) {
            return;
        }
        // Example: width 120 gives radius 60. With shadowSize 10, innerRatio is 1 − 10/60 ≈ 0.833
        // and the middle stop is 0.833 + 0.167/2 ≈ 0.917, so the gradient occupies the outer 10
        // units.
        final float innerRatio = 1.0f - shadowSize / radius;
        ShadowRenderer.radialPositions[1] = innerRatio;
        ShadowRenderer.radialPositions[2] = innerRatio + (1.0f - innerRatio) / 2.0f;
        this.radialPaint.setShader(new RadialGradient(rect.centerX(), rect.centerY(), gradientRadius, ShadowRenderer.radialColors, ShadowRenderer.radialPositions, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        // Scaling y by height divided by width turns the circular gradient into an ellipse. For
        // example, a 120 by 60 rect scales y by 0.5.
        canvas.scale(1.0f, rect.height() / rect.width());
        if (!sweepsBackward) {
            // DIFFERENCE removes the slice interior from the drawable area, so the shadow is not
            // painted under the shape itself.
            canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
            canvas.drawPath(arcPath, this.clearPaint);
        }
        canvas.drawArc(rect, startAngle, sweepAngle, true, this.radialPaint);
        // Restoring undoes the matrix, the scale and the clip together, so later drawing on the
        // canvas is unaffected.
        canvas.restore();
    }

    public void drawRectShadow(final Canvas canvas, final Matrix matrix, RectF rect, final int shadowSize) {
        // Together with the offset, this moves only the top up by shadowSize and leaves the bottom
        // where it was. For example, top 0 and bottom 20 with shadowSize 5 become top −5 and
        // bottom 20. The caller's rect is modified.
        rect.bottom += shadowSize;
        rect.offset(0.0f, (float)(-shadowSize));
        final int[] linearColors = ShadowRenderer.linearColors;
        linearColors[0] = this.transparentColor;
        linearColors[1] = this.midColor;
        linearColors[2] = this.darkColor;
        // The gradient runs top to bottom along the left edge: transparent at the top, mid halfway
        // down, dark at the bottom.
        this.linearPaint.setShader(new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, ShadowRenderer.linearColors, ShadowRenderer.linearPositions, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rect, this.linearPaint);
        canvas.restore();
    }

    public Paint getSolidPaint() {
        return this.solidPaint;
    }

    public void setBaseColor(final int color) {
        // The base colour's RGB is kept, with alpha set to 68, 20 and 0 out of 255. The solid
        // paint follows the darkest of the three.
        this.darkColor = ColorUtils.setAlphaComponent(color, 68);
        this.midColor = ColorUtils.setAlphaComponent(color, 20);
        this.transparentColor = ColorUtils.setAlphaComponent(color, 0);
        this.solidPaint.setColor(this.darkColor);
    }
}
