/*
 * Sets the line chart's fill to reach down to the left axis minimum. The minimum is read from the
 * fragment's chart on each call, and LineChartFragment pins it at zero.
 */
package app.stats.fragment;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class AxisMinProvider implements IFillFormatter {
    public final LineChartFragment fragment;

    public AxisMinProvider(LineChartFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        return fragment.lineChart.getAxisLeft().getAxisMinimum();
    }
}
