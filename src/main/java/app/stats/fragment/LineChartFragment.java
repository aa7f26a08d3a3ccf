package app.stats.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import b.y.z;

import c.d.a.a.c.i;
import c.d.a.a.d.l;
import c.d.a.a.d.n;
import c.d.a.a.d.o;
import c.d.a.a.d.p;
import c.d.a.a.d.q;
import c.d.a.a.j.j;

import com.github.mikephil.charting.charts.LineChart;
import com.zenrefen.tomatotimetracker.R;

import app.stats.chart.CustomMarkerView;
import app.stats.chart.UnitValueFormatter;

import java.util.ArrayList;

public class LineChartFragment extends Fragment{
    public long startTime ;
    public String label;
    public Long timeOffset;
    public int rangeType;
    public LineChart lineChart;
    public ArrayList<o> entries = new ArrayList<>();

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.fragment_line_chart, container, false);
        lineChart=root.findViewById(R.id.chart_line);

        lineChart.getDescription().f=
                Color.parseColor("");
        lineChart.getAxisRight().u=false;
        lineChart.getAxisRight().v=false;
        lineChart.getDescription().a(15);
        lineChart.getDescription().g = ""+ z.d(startTime/1000);

        UnitValueFormatter fancyValueFormatter = new UnitValueFormatter(
                "");
        c.d.a.a.c.a_2 yAxis = lineChart.getAxisLeft();
        yAxis.b(0F);//设置最低起点/从0开始，指定柱从0开始预留的空间
        yAxis.c(1f);//设置每一项之间
        yAxis.t=false;
        yAxis.g=fancyValueFormatter;


        LineChartDateFormatter lineChartDateFormatter=new LineChartDateFormatter();
        i x_axis = lineChart.getXAxis();
        x_axis.P = i.a_2.BOTTOM;
        x_axis.t=false;
        x_axis.c(1f);//设置每一项之间
        x_axis.g=lineChartDateFormatter;

        CustomMarkerView cvm=new CustomMarkerView(n(),lineChartDateFormatter);
        cvm.setChartView(lineChart);
        lineChart.setMarker(cvm);

        if(lineChart.getData()!=null && ((p)lineChart.getData()).b()>0){
            n dataSet = (q)
                    ((p)lineChart.getData()).a(0);

            dataSet.q_2=entries;

            dataSet.y();
            ((p)lineChart.getData()).a();//更新绘制

            lineChart.l();
        }
        else {

            //设置样式
            q lineDataSet=new q(entries,label);
            int color= Color.parseColor("");//theme
            lineDataSet.a(q.a_2.CUBIC_BEZIER);//设置曲线
            lineDataSet.K=0.2f;
            lineDataSet.a(true);//设置线的填充区域颜色
            lineDataSet.c(1.8f);//线宽
            lineDataSet.N=true;//运行填充位圆点
            lineDataSet.I=j.a(4f);//设置圆点大小度大小
            if (lineDataSet.G == null) {
                lineDataSet.G = new ArrayList<>();
            }
            lineDataSet.G.clear();
            lineDataSet.G.add(color);//添加圆点颜色
            lineDataSet.v=Color.rgb(244, 117, 117);
            lineDataSet.c(color);
            lineDataSet.A=color;
            lineDataSet.B =null;
            lineDataSet.C=100;//透明度
            lineDataSet.b(false);

            lineDataSet.a(new AxisMinProvider(this));

            l linedata=new p(lineDataSet);
            linedata.a(9f);

            for (Object set : linedata.i) ((c.d.a.a.d.f_2) set).l =true;


            lineChart.setData(linedata);
            lineChart.invalidate();
        }
        return root;
    }

    public static LineChartFragment newInstance(ArrayList<o> entries,
                                                long startTime, String dy, Long timeOffset,
                                                int rangeType) {
        LineChartFragment fragment = new LineChartFragment();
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

    public class LineChartDateFormatter extends c.d.a.a.e.f_2{

        // 从起始时间进行偏移
        public LineChartDateFormatter() {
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
