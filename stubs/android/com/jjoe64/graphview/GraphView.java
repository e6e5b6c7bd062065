/*
 * Stand-in for com.jjoe64.graphview (GraphView 4.x), whose served build lacks members the app
 * calls. A View inflated from the layout that draws its series as lines inside the viewport, a
 * grid, and x and y labels through the label formatter, in the colours and sizes set.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.ArrayList;
import java.util.List;

public class GraphView extends View {
    private final List<LineGraphSeries<? extends DataPoint>> series = new ArrayList<>();
    private final Viewport viewport = new Viewport();
    private final GridLabelRenderer gridLabelRenderer = new GridLabelRenderer();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphView(Context context) {
        super(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Viewport getViewport() {
        return viewport;
    }

    public GridLabelRenderer getGridLabelRenderer() {
        return gridLabelRenderer;
    }

    /**
     * A null series is skipped here, unlike GraphView 4.x, which calls into the series before
     * adding it, so a null series throws there.
     */
    public void addSeries(LineGraphSeries<? extends DataPoint> s) {
        if (s != null) {
            series.add(s);
        }
        invalidate();
    }

    public void removeAllSeries() {
        series.clear();
        invalidate();
    }

    public List<LineGraphSeries<? extends DataPoint>> getSeries() {
        return series;
    }

    /**
     * Draws only grid lines, labels and series lines, while the library's onDraw also draws axis
     * titles and a legend.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        GridLabelRenderer labels = gridLabelRenderer;
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (LineGraphSeries<? extends DataPoint> s : series) {
            for (DataPoint p : s.getPoints()) {
                minX = Math.min(minX, p.getX());
                maxX = Math.max(maxX, p.getX());
                minY = Math.min(minY, p.getY());
                maxY = Math.max(maxY, p.getY());
            }
        }
        if (viewport.isXAxisBoundsManual()) {
            minX = viewport.getMinX();
            maxX = viewport.getMaxX();
        }
        if (minX > maxX || minY > maxY) {
            return;
        }
        if (maxX == minX) maxX = minX + 1;
        if (maxY == minY) maxY = minY + 1;

        float textSize = labels.horizontalLabelsTextSize;
        float left = textSize * 4, top = textSize / 2, right = getWidth() - textSize, bottom = getHeight() - textSize * 1.5f;
        if (right <= left || bottom <= top) {
            return;
        }
        paint.setTextSize(textSize);
        paint.setStrokeWidth(1);
        // grid and y labels
        for (int i = 0; i < labels.numVerticalLabels; i++) {
            float y = bottom - (bottom - top) * i / (labels.numVerticalLabels - 1);
            paint.setColor(labels.gridColor);
            canvas.drawLine(left, y, right, y, paint);
            paint.setColor(labels.verticalLabelsColor);
            double value = minY + (maxY - minY) * i / (labels.numVerticalLabels - 1);
            canvas.drawText(labels.labelFormatter.formatLabel(value, false), 0, y, paint);
        }
        // grid and x labels; the last one is the newest point's time when it is known
        int count = Math.max(2, labels.numHorizontalLabels);
        for (int i = 0; i < count; i++) {
            float x = left + (right - left) * i / (count - 1);
            paint.setColor(labels.gridColor);
            canvas.drawLine(x, top, x, bottom, paint);
            double value = (i == count - 1 && labels.lastItemMillis > 0) ? labels.lastItemMillis : minX + (maxX - minX) * i / (count - 1);
            String text = labels.labelFormatter.formatLabel(value, true);
            paint.setColor(labels.horizontalLabelsColor);
            canvas.drawText(text, Math.min(x - paint.measureText(text) / 2, getWidth() - paint.measureText(text)), getHeight() - 2, paint);
        }
        // the lines
        paint.setStrokeWidth(textSize / 6);
        for (LineGraphSeries<? extends DataPoint> s : series) {
            paint.setColor(s.getColor());
            DataPoint previous = null;
            for (DataPoint p : s.getPoints()) {
                if (previous != null) {
                    canvas.drawLine(toX(previous.getX(), minX, maxX, left, right), toY(previous.getY(), minY, maxY, top, bottom),
                            toX(p.getX(), minX, maxX, left, right), toY(p.getY(), minY, maxY, top, bottom), paint);
                }
                previous = p;
            }
        }
    }

    private static float toX(double x, double minX, double maxX, float left, float right) {
        return (float) (left + (x - minX) / (maxX - minX) * (right - left));
    }

    private static float toY(double y, double minY, double maxY, float top, float bottom) {
        return (float) (bottom - (y - minY) / (maxY - minY) * (bottom - top));
    }
}
