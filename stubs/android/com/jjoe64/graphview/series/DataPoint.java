/*
 * Stand-in for com.jjoe64.graphview (GraphView 4.x), whose served build lacks members the app
 * calls. Only what CoinDetailFragment uses is here. A chart point: x (date as epoch millis) and y.
 */
package com.jjoe64.graphview.series;

import java.util.Date;

public class DataPoint {
    private final double x;
    private final double y;

    public DataPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public DataPoint(Date x, double y) {
        this(x.getTime(), y);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
