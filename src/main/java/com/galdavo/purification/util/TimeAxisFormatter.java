/*
 * Chart axis labels as clock times on a half-hour grid. The value is read as hours, and a fraction
 * of .5 or more shows as :30, less as :00, so 13.5 gives "13:30" and 8.2 gives "08:00"; zero and
 * below give "00:00".
 */
package com.galdavo.purification.util;

import cn.com.galdavo.widget.mpandroidchar.components.AxisBase;
import cn.com.galdavo.widget.mpandroidchar.formatter.IAxisValueFormatter;

public class TimeAxisFormatter implements IAxisValueFormatter {

    private String formatHalfHour(float f) {
        String result;
        int value = (int)(f*100);
        // Scaling a float by 100 can fall just short, so 8.2 becomes 819; a trailing 9 is bumped
        // up to 820 before splitting into hour and minute.
        if (value%10 == 9) {
            value = value + 1;
        }
        int hour = value/100;
        int minute = value%100;
        if (hour < 10) {
            result = "0"+hour;
        } else {
            result = ""+hour;
        }
        if (minute-50 >= 0) {
            result = result+":30";
        } else {
            result = result+":00";
        }
        return result;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (value <= 0) {
            return "00:00";
        }
        return formatHalfHour(value);
    }
}
