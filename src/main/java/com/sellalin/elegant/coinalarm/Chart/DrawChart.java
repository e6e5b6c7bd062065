/*
 * A Drawable that paints a fixed-size chart frame: a white plot area, optional debug crosshair
 * markers, a grey axis line above a strip reserved for date labels, and two lines of text. The
 * second text line is a date key taken from the map passed to setData, so setData must run before
 * draw for a real date to appear.
 */
package com.sellalin.elegant.coinalarm.Chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

public class DrawChart extends Drawable {

    private static final String TAG = "DrawChart";
    /**
     * These heights are in pixels and are measured up from the bottom edge of the canvas.
     */
    int xAxisHeight = 2;
    int xAxisLabelHeight = 10;
    int maxCanvasWidth;
    int maxCanvasHeight;
    /**
     * While this is true, draw overlays centre lines and corner squares.
     */
    boolean debug = true;
    HashMap<String, Double> coin_prices_map;
    /**
     * The literal text "null" is drawn until setData supplies a key.
     */
    String lastDate = "null";


    /**
     * All drawing uses these sizes rather than the drawable's bounds.
     */
    public DrawChart(int maxWidth, int maxHeight) {
        maxCanvasWidth = maxWidth;
        maxCanvasHeight = maxHeight;
    }

    public void setData(HashMap<String, Double> coin_prices_map) {
        this.coin_prices_map = coin_prices_map;
        // Keeps whichever key the loop visits last; for a HashMap that follows iteration order,
        // not insertion or date order.
        for (String date : coin_prices_map.keySet()) {
            lastDate = date;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // With a height of 200, the white area runs from y 0 to 190, leaving the bottom 10px for
        // labels.
        canvas.drawRect(0, 0, maxCanvasWidth, maxCanvasHeight-xAxisLabelHeight, paint); // Графический холст

        if (debug) {
            paint.setColor(Color.RED);
            // A red horizontal and a yellow vertical line through the centre, followed by small
            // squares at the edges.
            canvas.drawLine(0, maxCanvasHeight/2, maxCanvasWidth, maxCanvasHeight/2, paint);
            paint.setColor(Color.YELLOW);
            canvas.drawLine(maxCanvasWidth/2, 0, maxCanvasWidth/2, maxCanvasHeight, paint);
            paint.setColor(Color.GREEN);
            canvas.drawRect(0, maxCanvasHeight/2, 10, maxCanvasHeight/2+10, paint);
            paint.setColor(Color.BLUE);
            canvas.drawRect(maxCanvasWidth-10, maxCanvasHeight/2-10, maxCanvasWidth, maxCanvasHeight/2, paint);
            paint.setColor(Color.GREEN);
            canvas.drawRect(maxCanvasWidth/2, 0, maxCanvasWidth/2+10, 10, paint);
            paint.setColor(Color.BLUE);
            canvas.drawRect(maxCanvasWidth/2-10, maxCanvasHeight-10, maxCanvasWidth/2, maxCanvasHeight, paint);
        }

        paint.setColor(Color.parseColor("#747474"));
        // With the defaults and a height of 200, this grey band spans y 190 to 192.
        canvas.drawRect(0, maxCanvasHeight-xAxisLabelHeight, maxCanvasWidth, maxCanvasHeight-xAxisLabelHeight + xAxisHeight, paint); // Линия под датами

        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        // Both text baselines sit at x 20, at y 20 and y 60.
        canvas.drawText("Test text", 20, 20, paint);
        canvas.drawText(lastDate, 20, 60, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
