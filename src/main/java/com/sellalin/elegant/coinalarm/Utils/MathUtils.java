/*
 * Rounding and formatting for doubles, built on BigDecimal with HALF_UP. getScaleDouble
 * round-trips through getScaleString, so both share the same rounding and special cases.
 */
package com.sellalin.elegant.coinalarm.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

public class MathUtils {

    /**
     * When the text cannot be parsed back, as with "∞", the input value is returned unrounded.
     */
    public static double getScaleDouble(double value, int units) {
        try {
            value = Double.valueOf(getScaleString(value, units));
        } catch (NumberFormatException e) {}

        return value;
    }

    public static String getScaleString(double value, int units) {

        try {

            if (Double.isInfinite(value)) {
                if (value > 0) {
                    return "∞"; // +inf
                } else {
                    return "-∞"; // -inf
                }
            }

            if (Double.isNaN(value)) {
                // NaN becomes zero with the requested digits, e.g. units 2 gives "0.00".
                return "0." + "0".repeat(units); // NaN
            }

            // Commas are replaced because String.format uses the default locale, which may use a
            // comma as the decimal separator.
            return String.format("%." + units + "f", getScaleBigDecimal(value, units)).replace(",", ".");

        } catch (Exception e) {
            return "0." + "0".repeat(units); // other exception
        }
    }

    public static String getRoundString(double value) {
        // Locale-dependent and may add grouping, e.g. 1234.5 gives "1,234.5" in an English locale.
        NumberFormat formatter = NumberFormat.getInstance();

        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(2);
        return formatter.format(value);
    }


    public static BigDecimal getScaleBigDecimal(double value, int units) {
        // valueOf goes through the double's shortest decimal text, so 1.005 at two units rounds to
        // 1.01 rather than to 1.00.
        return BigDecimal.valueOf(value)
                .setScale(units, RoundingMode.HALF_UP);
    }

}
