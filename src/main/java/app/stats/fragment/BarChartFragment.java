package app.stats.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import b.y.z;

import c.d.a.a.c.i;

import com.github.mikephil.charting.charts.BarChart;
import com.zenrefen.tomatotimetracker.R;

import app.stats.chart.CustomMarkerView;
import app.stats.chart.UnitValueFormatter;

import java.util.ArrayList;

public class BarChartFragment extends Fragment {

    public long startTime ;
    public String label;
    public Long timeOffset;
    public int rangeType;
    public BarChart barChart;
    public ArrayList<c.d.a.a.d.c_2> entries = new ArrayList<>();

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bar_chart, container, false);

        barChart = root.findViewById(R.id.bar_chart);

        //设置描述文字颜色
        barChart.getDescription().f =Color.parseColor("");
        // 禁用柱状图右侧Y轴
        barChart.getAxisRight().u = false;
        //设置不显示坐标轴（刻度）和参考线的边线（框）
        barChart.getAxisRight().v=false;
        //设置文字大小
        barChart.getDescription().a(15);
        //设置图表的描述信息
        barChart.getDescription().g = ""+ z.d(startTime/1000);

        UnitValueFormatter fancyValueFormatter = new UnitValueFormatter(
                "");
        c.d.a.a.c.a_2 yAxis = barChart.getAxisLeft();
        yAxis.b(0F);//设置最低起点//从0开始，指定柱从0开始预留的空间
        yAxis.c(1f);
        yAxis.t=false;
        yAxis.g=fancyValueFormatter;

        BarChartDateFormatter barChartDateFormatter=new BarChartDateFormatter();
        i x_axis = barChart.getXAxis();
        x_axis.P = i.a_2.BOTTOM;
        x_axis.t=false;
        x_axis.c(1f);//设置每一项之间
        x_axis.g=barChartDateFormatter;

        CustomMarkerView cvm=new CustomMarkerView(n(),barChartDateFormatter);
        cvm.setChartView(barChart);
        barChart.setMarker(cvm);

        if(barChart.getData()!=null
                && ((c.d.a.a.d.a_2)barChart.getData()).b()>0){
            c.d.a.a.d.b_2 dataSet = (c.d.a.a.d.b_2)
                    ((c.d.a.a.d.a_2)barChart.getData()).a(0);
            dataSet.q_2=entries;

            dataSet.y();
            ((c.d.a.a.d.a_2)barChart.getData()).a();//更新绘制

            barChart.l();
        }
        else {
            c.d.a.a.d.b_2 barDataSet = new c.d.a.a.d.b_2(entries,label);
            barDataSet.m =false;

            c.d.a.a.d.a_2 mBarData = new c.d.a.a.d.a_2(barDataSet);//条形数据
            mBarData.a(10f);//文字大小
            mBarData.b(0.9f);
            barChart.setData(mBarData);
            barChart.invalidate();
        }

        return root;
    }

    public static BarChartFragment newInstance(ArrayList<c.d.a.a.d.c_2> entries,
                                               long startTime, String dy, Long timeOffset,int rangeType) {
        BarChartFragment fragment = new BarChartFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("param1", entries);
        args.putLong("param2",startTime);
        args.putString("param3",dy);
        args.putLong("param4",timeOffset);
        args.putInt("param5",rangeType);
        fragment.k(args);
        return fragment;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        if (g != null) {
            entries=g.getParcelableArrayList("param1");
            startTime=g.getLong("param2");
            label=g.getString("param3");
            timeOffset=g.getLong("param4");
            rangeType=g.getInt("param5");
        }
    }

    public class BarChartDateFormatter extends c.d.a.a.e.f_2 {

        // 从起始时间进行偏移
        public BarChartDateFormatter() {
        }

        /**
         * Called when a value (from labels inside the chart) is formatted before being drawn.
         * For performance reasons, avoid excessive calculations and memory allocations inside this method.
         */
        @Override
        public String a(float value) {
            if(rangeType==0){
                return z.b((long)(
                        Math.floor(value)*24*60*60*1000+timeOffset));

            }
            else if (rangeType==1){
                return z.i((long)(
                        Math.floor(value)*31*24*60*60*1000+timeOffset));
            }
            else if (rangeType==2){
                return z.j((long)(
                        Math.floor(value)*366*31*24*60*60*1000+timeOffset));
            }
            else {
                return "";
            }
        }
    }
}
