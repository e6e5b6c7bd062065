/*
 * Small display helpers: resource lookup by name, color and text for a percentage change, screen
 * height in dp and coin icon loading. DownloadCoinIcon moves between threads, reading the stored
 * icon version on the disk executor, loading the image with Picasso on the main thread and writing
 * the new version back on the disk executor.
 */
package com.sellalin.elegant.coinalarm.Utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.DatabaseController;
import com.sellalin.elegant.coinalarm.ExchangeMarketsSQLite.Models.CoinIconTable;
import com.sellalin.elegant.coinalarm.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

public class GFXUtils {

    private static final String TAG = GFXUtils.class.toString();

    /**
     * Looks up a static int field by its lower-cased name on the given class, typically an R
     * class, and returns -1 when no such field exists or it cannot be read.
     */
    public static int getResId(String resName, Class<?> c) {

        try {
            Field field = c.getDeclaredField(resName.toLowerCase());
            return field.getInt(field);
        } catch (RuntimeException | IllegalAccessException | NoSuchFieldException ex) {
            return -1;
        }
    }

    public static String getHexColor(Context context, int colorRes) {
        // Masks off alpha and keeps six digits, so 0xFF0000FF gives "#0000ff".
        return String.format("#%06x", ContextCompat.getColor(context, colorRes) & 0xffffff);
    }

    /**
     * Positive gives green, negative gives red, and zero or NaN keeps the default title color
     * because both comparisons are false.
     */
    public static int getPercentColor(double percent, Context context) {
        int currentColor = context.getResources().getColor(R.color.titleOnSurface);

        if (percent > 0) {
            // green
            currentColor = Color.parseColor("#23ba00");
        } else if (percent < 0) {
            // red
            currentColor = Color.parseColor("#ff0000");
        }

        return currentColor;
    }

    /**
     * Only positive values get a "+", since the formatter already writes the minus sign; in an
     * English locale 3.456 gives "+3.46 %" and 0 gives "0 %".
     */
    public static String getPercentText(double percent) {
        String percentText = MathUtils.getRoundString(percent) + " %";
        if (percent > 0) {
            percentText = "+" + percentText;
        }

        return percentText;
    }

    public static double getScreenHeightDp(Context context) {
        float dpi = context.getResources().getDisplayMetrics().density;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // Pixel height divided by density, e.g. 2400 px at density 3.0 gives 800 dp.
        return screenHeight / dpi;
    }

    /**
     * A null databaseController means no load is started and the ImageView is left untouched.
     */
    public static void DownloadCoinIcon(String coinSymbol,
                                 String coinIconUrl,
                                 int currentCoinIconsVersion,
                                 DatabaseController databaseController,
                                 AppExecutors appExecutors,
                                 ImageView coinIcon) {

        if (databaseController != null) {
            appExecutors.getDiskIO().execute(() -> {
                CoinIconTable coinIconTable = databaseController.getCoinIconTable(coinSymbol);

                // A missing row or a stored version below the current one allows a network fetch;
                // otherwise the icon must already be cached.
                if (coinIconTable == null || coinIconTable.getVersion() < currentCoinIconsVersion) {

                    appExecutors.getMainThread().execute(() -> Picasso.get()
                            .load(coinIconUrl)
                            .placeholder(R.drawable.ic_placeholder)
                            .into(coinIcon, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // Only a success records the current version, so a failed
                                    // download is tried again on the next call.
                                    CoinIconTable coinIconTable = new CoinIconTable();
                                    coinIconTable.setSymbol(coinSymbol);
                                    coinIconTable.setVersion(currentCoinIconsVersion);
                                    appExecutors.getDiskIO().execute(() -> databaseController.updateCoinIconVersion(coinIconTable));
                                }

                                @Override
                                public void onError(Exception e) {
                                    // the placeholder stays; no version is recorded
                                }
                            }));

                } else {
                    // NetworkPolicy.OFFLINE makes Picasso use only its cache, so a cleared cache
                    // leaves the placeholder shown.
                    appExecutors.getMainThread().execute(() -> Picasso.get()
                            .load(coinIconUrl)
                            .placeholder(R.drawable.ic_placeholder)
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .into(coinIcon));
                }

            });
        }
    }
}
