package com.zalderia.health.view.chart.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Number formatting for chart labels.
 */
public class Utils {

    /**
     * Rounds half up to the given decimals, with thousands separators when asked: 1234.5f, 0,
     * true gives "1,235".
     */
    public static String formatNumber(float number, int digits, boolean separateThousands) {
        StringBuilder pattern = new StringBuilder("#,##0");
        if (digits > 0) {
            pattern.append('.');
            for (int i = 0; i < digits; i++) {
                pattern.append('0');
            }
        }
        DecimalFormat format = new DecimalFormat(pattern.toString());
        // The pattern always holds the comma, and this switches grouping on or off: 1234.5f, 0,
        // false gives "1235".
        format.setGroupingUsed(separateThousands);
        format.setRoundingMode(RoundingMode.HALF_UP);
        // Rounding goes from the printed value: 2.675f with 2 digits gives "2.68", not the 2.67
        // its binary value would give.
        return format.format(new BigDecimal(Float.toString(number)));
    }
}
