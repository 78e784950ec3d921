/*
 * Chart axis labels as whole numbers: zero and negative values get an empty label, and others are
 * cut toward zero, so 3.9 shows as 3.
 */
package com.galdavo.purification.util;

import cn.com.galdavo.widget.mpandroidchar.components.AxisBase;
import cn.com.galdavo.widget.mpandroidchar.formatter.IAxisValueFormatter;

public class IntegerAxisFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (value <= 0) {
            return "";
        }
        return "" + (int)value;
    }
}
