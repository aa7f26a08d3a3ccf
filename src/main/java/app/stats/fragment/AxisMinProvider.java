package app.stats.fragment;

import c.d.a.a.e.d_2;
import c.d.a.a.g.a.g_2;
import c.d.a.a.g.b.f_2;

public class AxisMinProvider implements d_2 {
    public final LineChartFragment fragment;

    public AxisMinProvider(LineChartFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public float a(f_2 dataSet, g_2 transformer) {
        return fragment.lineChart.getAxisLeft().H;
    }
}
