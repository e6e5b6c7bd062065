/*
 * Stand-in for com.jjoe64.graphview (GraphView 4.x): the visible x range, manual or taken from the
 * series.
 */
package com.jjoe64.graphview;

public class Viewport {
    private boolean xAxisBoundsManual;
    private double minX;
    private double maxX;

    public void setXAxisBoundsManual(boolean manual) {
        xAxisBoundsManual = manual;
    }

    public void setMinX(double minX) {
        this.minX = minX;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public boolean isXAxisBoundsManual() {
        return xAxisBoundsManual;
    }

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }
}
