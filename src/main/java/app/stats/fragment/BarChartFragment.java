/*
 * Shows one bar series of hour values per day, month or year, with hour labels on the left axis
 * and date labels below. newInstance packs the series, total, label, start time and range kind
 * into arguments, and onCreate unpacks them before onCreateView builds the chart. One date
 * formatter labels both the x axis and the tap marker, turning a bar index into a date counted
 * from the start time.
 */
package app.stats.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import time.DateUtil;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.zenrefen.tomatotimetracker.R;

import app.stats.chart.CustomMarkerView;
import app.stats.chart.UnitValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;

public class BarChartFragment extends Fragment {

    /**
     * Total in milliseconds, divided by 1000 for the description, so 5,400,000 is shown as 5400
     * seconds.
     */
    public long totalTime ;
    public String label;
    /**
     * Start time in milliseconds that every x index is counted from.
     */
    public Long timeOffset;
    /**
     * 0 makes x count days, 1 months and 2 years; any other value gives blank date labels.
     */
    public int rangeType;
    public BarChart barChart;
    /**
     * Entries with x as a whole period index and y in hours, the units the marker and hour axis
     * expect.
     */
    public ArrayList<BarEntry> entries = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bar_chart, container, false);

        barChart = root.findViewById(R.id.bar_chart);

        //设置描述文字颜色
        barChart.getDescription().setTextColor(Color.parseColor("#898989"));
        // 禁用柱状图右侧Y轴
        barChart.getAxisRight().setDrawAxisLine(false);
        //设置不显示坐标轴（刻度）和参考线的边线（框）
        barChart.getAxisRight().setDrawLabels(false);
        //设置文字大小
        barChart.getDescription().setTextSize(15);
        //设置图表的描述信息
        barChart.getDescription().setText(""+ DateUtil.formatDuration(totalTime/1000));

        UnitValueFormatter hourFormatter = new UnitValueFormatter(
                "h");
        YAxis yAxis = barChart.getAxisLeft();
        // Pinning the minimum at 0 makes bars rise from the baseline; granularity 1 below stops
        // fractional hour ticks.
        yAxis.setAxisMinimum(0F);//设置最低起点//从0开始，指定柱从0开始预留的空间
        yAxis.setGranularity(1f);
        yAxis.setDrawGridLines(false);
        yAxis.setValueFormatter(hourFormatter);

        // The same instance goes to the x axis and the marker, so a tapped bar is labelled like
        // its axis tick.
        BarChartDateFormatter barChartDateFormatter=new BarChartDateFormatter();
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);//设置每一项之间
        xAxis.setValueFormatter(barChartDateFormatter);

        CustomMarkerView markerView=new CustomMarkerView(getContext(),barChartDateFormatter);
        markerView.setChartView(barChart);
        barChart.setMarker(markerView);

        // If the chart already holds a data set, only its values are swapped and the set, the data
        // and the chart are notified in that order; otherwise a new set and data are built.
        if(barChart.getData()!=null
                && barChart.getData().getDataSetCount()>0){
            BarDataSet dataSet = (BarDataSet)
                    barChart.getData().getDataSetByIndex(0);
            dataSet.setValues(entries);

            dataSet.notifyDataSetChanged();
            barChart.getData().notifyDataChanged();//更新绘制

            barChart.notifyDataSetChanged();
        }
        else {
            BarDataSet barDataSet = new BarDataSet(entries,label);
            barDataSet.setDrawIcons(false);

            BarData barData = new BarData(barDataSet);//条形数据
            barData.setValueTextSize(10f);//文字大小
            // A width of 0.9 x units leaves a 0.1 gap between bars one index apart.
            barData.setBarWidth(0.9f);
            barChart.setData(barData);
            barChart.invalidate();
        }

        return root;
    }

    /**
     * Arguments travel in a Bundle so a recreated fragment gets them back; these keys must match
     * the ones read in onCreate.
     */
    public static BarChartFragment newInstance(ArrayList<BarEntry> entries,
                                               long totalTime, String label, Long timeOffset,int rangeType) {
        BarChartFragment fragment = new BarChartFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("param1", entries);
        args.putLong("param2",totalTime);
        args.putString("param3",label);
        // putLong unboxes timeOffset, so a null start time throws here.
        args.putLong("param4",timeOffset);
        args.putInt("param5",rangeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // 恢复后的参数里只剩 Entry，这里还原成 BarEntry
            entries = new ArrayList<>();
            // Each parceled entry is rebuilt as a BarEntry from its x and y only.
            for (Entry entry : arguments.<Entry>getParcelableArrayList("param1")) {
                entries.add(new BarEntry(entry.getX(), entry.getY()));
            }
            totalTime=arguments.getLong("param2");
            label=arguments.getString("param3");
            timeOffset=arguments.getLong("param4");
            rangeType=arguments.getInt("param5");
        }
    }

    /**
     * As an inner class it reads the fragment's timeOffset and rangeType at each call, after
     * onCreate has set them.
     */
    public class BarChartDateFormatter extends ValueFormatter {

        // 从起始时间进行偏移
        public BarChartDateFormatter() {
        }

        /**
         * Called when a value (from labels inside the chart) is formatted before being drawn.
         * For performance reasons, avoid excessive calculations and memory allocations inside this method.
         */
        @Override
        public String getFormattedValue(float value) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeOffset);
            // Days are fixed 86,400,000 ms steps: value 2.7 floors to 2 and labels timeOffset plus
            // 172,800,000 ms.
            if(rangeType==0){
                return DateUtil.formatDay((long)(
                        Math.floor(value)*24*60*60*1000+timeOffset));

            }
            else if (rangeType==1){
                // Months and years go through Calendar.add, so a start on 31 January with value 1
                // lands on the last day of February.
                calendar.add(Calendar.MONTH, (int) Math.floor(value));
                return DateUtil.formatMonth(calendar.getTimeInMillis());
            }
            else if (rangeType==2){
                calendar.add(Calendar.YEAR, (int) Math.floor(value));
                return DateUtil.formatYear(calendar.getTimeInMillis());
            }
            else {
                return "";
            }
        }
    }
}
