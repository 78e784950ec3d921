/*
 * Converts dp to whole pixels with the system display density, rounding half up: 10 dp at density
 * 2.75 gives 28 px.
 */
package com.galdavo.purification.util;

import android.content.res.Resources;

public class DensityUtil {

    /**
     * dp 转 px，按系统屏幕密度四舍五入
     */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
