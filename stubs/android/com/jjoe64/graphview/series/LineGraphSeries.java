/*
 * Stand-in for com.jjoe64.graphview (GraphView 4.x): a series of points in ascending x order,
 * drawn as a line.
 */
package com.jjoe64.graphview.series;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

public class LineGraphSeries<E extends DataPoint> {
    private final List<E> points;
    private int color = Color.rgb(0, 119, 204);

    public LineGraphSeries(E[] data) {
        for (int i = 1; i < data.length; i++) {
            if (data[i].getX() < data[i - 1].getX()) {
                throw new IllegalArgumentException("The order of the values is not correct. X-Values have to be ordered ASC.");
            }
        }
        points = Arrays.asList(data);
    }

    public List<E> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }
}
