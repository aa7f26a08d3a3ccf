/*
 * Draws one smoothed, filled line of hour values per day, month or year. It is set up the same way
 * as the bar chart screen: arguments in newInstance, fields in onCreate and the chart in
 * onCreateView. AxisMinProvider reads this fragment's lineChart to bound the fill. One date
 * formatter labels both the x axis and the tap marker.
 */
package app.stats.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import time.DateUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.zenrefen.tomatotimetracker.R;

import app.stats.chart.CustomMarkerView;
import app.stats.chart.UnitValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;

public class LineChartFragment extends Fragment{
    /**
     * Total in milliseconds, shown in the description after division by 1000.
     */
    public long totalTime ;
    public String label;
    /**
     * Start time in milliseconds; x index 0 is labelled with this instant.
     */
    public Long timeOffset;
    /**
     * Chooses day, month or year steps in the date formatter; other values give blank labels.
     */
    public int rangeType;
    /**
     * AxisMinProvider reads the left axis minimum from this chart while drawing the fill, so it
     * must be set before drawing.
     */
    public LineChart lineChart;
    /**
     * Entries as restored from the arguments, with x as a period index and y in hours.
     */
    public ArrayList<Entry> entries = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.fragment_line_chart, container, false);
        lineChart=root.findViewById(R.id.chart_line);

        lineChart.getDescription().setTextColor(
                Color.parseColor("#898989"));
        lineChart.getAxisRight().setDrawAxisLine(false);
        lineChart.getAxisRight().setDrawLabels(false);
        lineChart.getDescription().setTextSize(15);
        // For example, 3,600,000 ms gives formatDuration(3600).
        lineChart.getDescription().setText(""+ DateUtil.formatDuration(totalTime/1000));

        UnitValueFormatter hourFormatter = new UnitValueFormatter(
                "h");
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setAxisMinimum(0F);//设置最低起点/从0开始，指定柱从0开始预留的空间
        yAxis.setGranularity(1f);//设置每一项之间
        yAxis.setDrawGridLines(false);
        // The left axis starts at 0 and ticks every whole hour, with an "h" suffix only above
        // zero.
        yAxis.setValueFormatter(hourFormatter);


        LineChartDateFormatter lineChartDateFormatter=new LineChartDateFormatter();
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);//设置每一项之间
        xAxis.setValueFormatter(lineChartDateFormatter);

        CustomMarkerView markerView=new CustomMarkerView(getContext(),lineChartDateFormatter);
        markerView.setChartView(lineChart);
        lineChart.setMarker(markerView);

        // An existing data set keeps its styling and only gets new values, notified set, then
        // data, then chart; otherwise the styled set below is built.
        if(lineChart.getData()!=null && lineChart.getData().getDataSetCount()>0){
            LineDataSet dataSet = (LineDataSet)
                    lineChart.getData().getDataSetByIndex(0);

            dataSet.setValues(entries);

            dataSet.notifyDataSetChanged();
            lineChart.getData().notifyDataChanged();//更新绘制

            lineChart.notifyDataSetChanged();
        }
        else {

            //设置样式
            LineDataSet lineDataSet=new LineDataSet(entries,label);
            int color= Color.parseColor("#1063FD");//theme
            // Cubic Bezier mode at intensity 0.2 curves the line between points, while the circles
            // keep the exact values visible.
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);//设置曲线
            lineDataSet.setCubicIntensity(0.2f);
            lineDataSet.setDrawFilled(true);//设置线的填充区域颜色
            lineDataSet.setLineWidth(1.8f);//线宽
            lineDataSet.setDrawCircles(true);//运行填充位圆点
            lineDataSet.setCircleRadius(4f);//设置圆点大小度大小
            lineDataSet.setCircleColor(color);//添加圆点颜色
            lineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
            lineDataSet.setColor(color);
            lineDataSet.setFillColor(color);
            // Fill alpha is out of 255, so 100 is about 40 percent opacity.
            lineDataSet.setFillAlpha(100);//透明度
            lineDataSet.setDrawHorizontalHighlightIndicator(false);

            // The fill reaches down to the left axis minimum, which is 0, read through this
            // fragment.
            lineDataSet.setFillFormatter(new AxisMinProvider(this));

            LineData lineData=new LineData(lineDataSet);
            lineData.setValueTextSize(9f);

            // Each point's value is drawn as text at size 9.
            lineData.setDrawValues(true);


            lineChart.setData(lineData);
            lineChart.invalidate();
        }
        return root;
    }

    /**
     * Uses the same five argument keys as the bar chart, and onCreate reads them back under these
     * keys.
     */
    public static LineChartFragment newInstance(ArrayList<Entry> entries,
                                                long totalTime, String label, Long timeOffset,
                                                int rangeType) {
        LineChartFragment fragment = new LineChartFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("param1", entries);
        args.putLong("param2",totalTime);
        args.putString("param3",label);
        // timeOffset is unboxed here, so it must not be null.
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
            // Unlike the bar chart, the list is taken from the Bundle as it is, without rebuilding
            // each entry.
            entries=arguments.getParcelableArrayList("param1");
            totalTime=arguments.getLong("param2");
            label=arguments.getString("param3");
            timeOffset=arguments.getLong("param4");
            rangeType=arguments.getInt("param5");
        }
    }

    /**
     * Reads the fragment's current timeOffset and rangeType on each call.
     */
    public class LineChartDateFormatter extends ValueFormatter{

        // 从起始时间进行偏移
        public LineChartDateFormatter() {
        }

        /**
         * Called when a value (from labels inside the chart) is formatted before being drawn.
         * For performance reasons, avoid excessive calculations and memory allocations inside this method.
         */
        @Override
        public String getFormattedValue(float value) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeOffset);
            if(rangeType==0){
                // Day steps: floor(3.2) is 3, so the label shows timeOffset plus 259,200,000 ms.
                return DateUtil.formatDay((long)(
                        Math.floor(value)*24*60*60*1000+timeOffset));

            }
            else if (rangeType==1){
                // Month and year steps use Calendar.add, so months and years of different lengths
                // are handled.
                calendar.add(Calendar.MONTH, (int) Math.floor(value));
                return DateUtil.formatMonth(calendar.getTimeInMillis());
            }
            else if (rangeType==2){
                calendar.add(Calendar.YEAR, (int) Math.floor(value));
                return DateUtil.formatYear(calendar.getTimeInMillis());
            }
            else {
                // Unknown range types give an empty label.
                return "";
            }
        }
    }
}
