// Stand-in for the chart library's Utils: SDK level, number formatting and dp conversion.
package cn.com.galdavo.widget.mpandroidchar.utils;

import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public final class Utils {
    private Utils() {
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    /** The number with digitCount decimals, thousands separated by commas when asked: 1234.56 with 1 gives "1,234.6". */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        return String.format(Locale.US, "%" + (separateThousands ? "," : "") + "." + digitCount + "f", number);
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
