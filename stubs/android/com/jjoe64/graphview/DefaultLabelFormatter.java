/*
 * Stand-in for com.jjoe64.graphview (GraphView 4.x): turns axis values into label text.
 */
package com.jjoe64.graphview;

import java.text.NumberFormat;

public class DefaultLabelFormatter {
    public String formatLabel(double value, boolean isValueX) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(Math.abs(value) < 1 ? 8 : 2);
        return format.format(value);
    }
}
