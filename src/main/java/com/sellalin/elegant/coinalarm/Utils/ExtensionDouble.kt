package com.sellalin.elegant.coinalarm.Utils

fun Double.formatCryptoPrice(decimalPlaces: Int = 10): String {
    // For example, 2.0 becomes "2.0000000000", then "2.", then "2". Always with a dot, whatever the locale.
    return String.format(java.util.Locale.US, "%.${decimalPlaces}f", this).trimEnd('0').replace(Regex("""\.$"""), "")
}
