/*
 * Stand-in for MPAndroidChart's LineChart (com.github.PhilJay:MPAndroidChart), which no registry
 * this build reaches serves. Only what the app calls: a View that keeps its LineData and draws each
 * data set as a plain (or cubic) line over a window of at most visibleXRangeMaximum x units, with
 * left-axis labels through the axis's formatter, optional grid, border and legend; a horizontal
 * drag moves the window when touch and drag are on. Scaling and pinch zoom are not drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {

    private static final int MAX_LABELS = 50;

    private LineData data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom = false;
    private boolean drawGridBackground = true;
    private boolean drawBorders = false;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float lowestVisibleX = Float.NaN;
    private float contentWidth = 1f;
    private float lastTouchX;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final float density;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(density * 0.5f);
        textPaint.setTextSize(10 * density);
    }

    public void setData(LineData data) {
        this.data = data;
        lowestVisibleX = Float.NaN;
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /** Tells the chart its data changed: the extent is computed again and the chart redrawn. */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Moves the window so it starts at this x, as far as the data reaches. */
    public void moveViewToX(float xValue) {
        lowestVisibleX = xValue;
        invalidate();
    }

    private float[] visibleXRange() {
        float xMin = data.getXMin();
        float xMax = data.getXMax();
        float range = Math.min(xMax - xMin, visibleXRangeMaximum);
        float from = Float.isNaN(lowestVisibleX) ? xMin : lowestVisibleX;
        from = Math.max(xMin, Math.min(from, xMax - range));
        return new float[]{from, from + range};
    }

    private static boolean hasEntries(LineData data) {
        if (data == null) {
            return false;
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = density;
        float textSize = textPaint.getTextSize();
        float left = getPaddingLeft() + 5 * d;
        float top = getPaddingTop() + 5 * d;
        float right = getWidth() - getPaddingRight() - 5 * d;
        float bottom = getHeight() - getPaddingBottom() - 5 * d;
        if (!hasEntries(data)) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        if (legend.isEnabled()) {
            bottom -= textSize + 6 * d;
        }
        float legendBaseline = bottom + textSize + 4 * d;
        if (xAxis.isEnabled()) {
            bottom -= textSize + 4 * d;
        }

        float[] window = visibleXRange();
        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = visibleStart(set, window[0]); i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
                if (entry.getX() > window[1]) {
                    break;
                }
            }
        }
        if (axisLeft.isAxisMinCustom()) {
            yMin = axisLeft.getAxisMinimum();
        }
        if (Float.isNaN(yMin) || Float.isInfinite(yMin) || Float.isNaN(yMax) || Float.isInfinite(yMax)) {
            yMin = 0f;
            yMax = 1f;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        float ySpace = (yMax - yMin) * 0.1f;
        yMax += ySpace;
        if (!axisLeft.isAxisMinCustom()) {
            yMin -= ySpace;
        }
        float step = (yMax - yMin) / 5f;
        if (axisLeft.isGranularityEnabled() && step < axisLeft.getGranularity()) {
            step = axisLeft.getGranularity();
        }

        if (axisLeft.isEnabled()) {
            float labelWidth = 0f;
            for (int i = 0; i <= MAX_LABELS && yMin + i * step <= yMax; i++) {
                float v = yMin + i * step;
                labelWidth = Math.max(labelWidth, textPaint.measureText(axisLeft.getFormattedLabel(v)));
            }
            left += labelWidth + 4 * d;
        }
        contentWidth = Math.max(1f, right - left);
        float xScale = window[1] > window[0] ? (right - left) / (window[1] - window[0]) : 0f;
        float yScale = (bottom - top) / (yMax - yMin);

        if (drawGridBackground) {
            Paint background = new Paint();
            background.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, background);
        }
        if (axisLeft.isEnabled()) {
            textPaint.setColor(axisLeft.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i <= MAX_LABELS && yMin + i * step <= yMax; i++) {
                float v = yMin + i * step;
                float y = bottom - (v - yMin) * yScale;
                canvas.drawText(axisLeft.getFormattedLabel(v), left - 4 * d, y + textSize / 3f, textPaint);
                if (axisLeft.isDrawGridLinesEnabled()) {
                    canvas.drawLine(left, y, right, y, gridPaint);
                }
            }
        }
        if (xAxis.isEnabled()) {
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i <= 4; i++) {
                float v = window[0] + (window[1] - window[0]) * i / 4f;
                float x = left + (v - window[0]) * xScale;
                canvas.drawText(xAxis.getFormattedLabel(v), x, bottom + textSize + 2 * d, textPaint);
                if (xAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(x, top, x, bottom, gridPaint);
                }
            }
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (ILineDataSet set : data.getDataSets()) {
            List<float[]> points = new ArrayList<>();
            for (int i = visibleStart(set, window[0]); i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                points.add(new float[]{left + (entry.getX() - window[0]) * xScale, bottom - (entry.getY() - yMin) * yScale, entry.getY()});
                if (entry.getX() > window[1]) {
                    break;
                }
            }
            if (points.isEmpty()) {
                continue;
            }
            Path path = linePath(points, set.getMode() == LineDataSet.Mode.CUBIC_BEZIER ? set.getCubicIntensity() : 0f);
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(points.get(points.size() - 1)[0], bottom);
                fill.lineTo(points.get(0)[0], bottom);
                fill.close();
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(set.getColor());
                linePaint.setAlpha(65);
                canvas.drawPath(fill, linePaint);
            }
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * d);
            canvas.drawPath(path, linePaint);
            if (set.isDrawCirclesEnabled()) {
                linePaint.setStyle(Paint.Style.FILL);
                for (float[] point : points) {
                    canvas.drawCircle(point[0], point[1], 3 * d, linePaint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                textPaint.setColor(set.getValueTextColor());
                textPaint.setTextAlign(Paint.Align.CENTER);
                for (float[] point : points) {
                    canvas.drawText(String.format("%.1f", point[2]), point[0], point[1] - 5 * d, textPaint);
                }
            }
        }
        canvas.restore();

        if (drawBorders) {
            canvas.drawRect(left, top, right, bottom, gridPaint);
        }
        if (legend.isEnabled()) {
            float x = getPaddingLeft() + 5 * d;
            textPaint.setTextAlign(Paint.Align.LEFT);
            for (ILineDataSet set : data.getDataSets()) {
                linePaint.setColor(set.getColor());
                if (legend.getForm() == Legend.LegendForm.LINE) {
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setStrokeWidth(3 * d);
                    canvas.drawLine(x, legendBaseline - textSize / 3f, x + 8 * d, legendBaseline - textSize / 3f, linePaint);
                } else {
                    linePaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x, legendBaseline - textSize * 0.75f, x + 8 * d, legendBaseline, linePaint);
                }
                x += 11 * d;
                textPaint.setColor(legend.getTextColor());
                canvas.drawText(set.getLabel(), x, legendBaseline, textPaint);
                x += textPaint.measureText(set.getLabel()) + 10 * d;
            }
        }
    }

    private static int visibleStart(ILineDataSet set, float fromX) {
        return set.getEntryCount() == 0 ? 0 : set.getEntryIndexBelow(fromX);
    }

    /** A polyline, or with intensity > 0 a cubic curve through the points. */
    private static Path linePath(List<float[]> points, float intensity) {
        Path path = new Path();
        path.moveTo(points.get(0)[0], points.get(0)[1]);
        for (int i = 1; i < points.size(); i++) {
            float[] p1 = points.get(i - 1);
            float[] p2 = points.get(i);
            if (intensity <= 0f) {
                path.lineTo(p2[0], p2[1]);
                continue;
            }
            float[] p0 = points.get(Math.max(0, i - 2));
            float[] p3 = points.get(Math.min(points.size() - 1, i + 1));
            path.cubicTo(p1[0] + (p2[0] - p0[0]) * intensity, p1[1] + (p2[1] - p0[1]) * intensity,
                    p2[0] - (p3[0] - p1[0]) * intensity, p2[1] - (p3[1] - p1[1]) * intensity,
                    p2[0], p2[1]);
        }
        return path;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !dragEnabled || !hasEntries(data)) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float[] window = visibleXRange();
                lowestVisibleX = window[0] - (event.getX() - lastTouchX) * (window[1] - window[0]) / contentWidth;
                lastTouchX = event.getX();
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
