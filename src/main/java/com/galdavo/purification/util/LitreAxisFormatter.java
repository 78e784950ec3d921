/*
 * Chart axis labels in litres: zero and negative values get an empty label, and others print as
 * the float after a dash with an L appended, so 2.5 gives "- 2.5L".
 */
package com.galdavo.purification.util;

import cn.com.galdavo.widget.mpandroidchar.components.AxisBase;
import cn.com.galdavo.widget.mpandroidchar.formatter.IAxisValueFormatter;

public class LitreAxisFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (value <= 0) {
            return "";
        }
        return "- "+value+"L";
    }
}
