/*
 * Labels chart numbers as whole, grouped numbers followed by a unit suffix. The suffix is left off
 * x-axis labels and off y-axis labels at or below zero.
 */
package app.stats.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public class UnitValueFormatter extends ValueFormatter {
    public final DecimalFormat format;
    public String suffix;

    public UnitValueFormatter(String suffix) {
        // No decimal places, so 1234.6 prints with grouping as 1,235 and becomes 1,235h with an
        // "h" suffix.
        format = new DecimalFormat("###,###,###,###");
        this.suffix = suffix;
    }

    /**
     * 用来绘制标签文本的格式化方法
     */
    @Override
    public String getFormattedValue(float value) {
        return format.format(value)+suffix;
    }

    /**
     * 用来绘制标签文本的格式化方法
     */
    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        if(axis instanceof XAxis){
            return format.format(value);
        }
        else {
            // Zero stays bare, so the axis base reads 0 rather than 0h.
            if(value>0){
                return format.format(value)+suffix;
            }
            else {
                return format.format(value);
            }
        }
    }
}
