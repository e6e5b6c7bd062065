/*
 * Stand-in for com.jjoe64.graphview (GraphView 4.x): grid and label settings, including the
 * members the app's own GraphView build added (setLastItemMillis, setSelectedPeriodId,
 * setHorizontalLabelsTextSize).
 */
package com.jjoe64.graphview;

import android.graphics.Color;

public class GridLabelRenderer {
    int numHorizontalLabels = 5;
    int numVerticalLabels = 5;
    long lastItemMillis;
    int selectedPeriodId;
    float horizontalLabelsTextSize = 30;
    int horizontalLabelsColor = Color.BLACK;
    int verticalLabelsColor = Color.BLACK;
    int gridColor = Color.LTGRAY;
    int horizontalAxisTitleColor = Color.BLACK;
    int verticalAxisTitleColor = Color.BLACK;
    int verticalLabelsSecondScaleColor = Color.BLACK;
    DefaultLabelFormatter labelFormatter = new DefaultLabelFormatter();

    public void setNumHorizontalLabels(int count) {
        numHorizontalLabels = count;
    }

    /** The time of the newest point: the last x label shows it. */
    public void setLastItemMillis(long millis) {
        lastItemMillis = millis;
    }

    public void setSelectedPeriodId(int id) {
        selectedPeriodId = id;
    }

    public void setHorizontalLabelsTextSize(float size) {
        horizontalLabelsTextSize = size;
    }

    public void setLabelFormatter(DefaultLabelFormatter formatter) {
        labelFormatter = formatter;
    }

    public void setHorizontalLabelsColor(int color) {
        horizontalLabelsColor = color;
    }

    public void setVerticalLabelsColor(int color) {
        verticalLabelsColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    /**
     * The axis title colours and the second-scale colour are only stored, and GraphView here never
     * reads them, whereas the library draws axis titles and second-scale labels in these colours.
     */
    public void setHorizontalAxisTitleColor(int color) {
        horizontalAxisTitleColor = color;
    }

    public void setVerticalAxisTitleColor(int color) {
        verticalAxisTitleColor = color;
    }

    public void setVerticalLabelsSecondScaleColor(int color) {
        verticalLabelsSecondScaleColor = color;
    }
}
