package app.stats.chart;

import c.d.a.a.c.i;
import c.d.a.a.e.f_2;

import java.text.DecimalFormat;

public class UnitValueFormatter extends f_2 {
    public final DecimalFormat format;
    public String suffix;

    public UnitValueFormatter(String suffix) {
        format = new DecimalFormat("###,###,###,###");
        this.suffix = suffix;
    }

    /**
     * 用来绘制标签文本的格式化方法
     */
    @Override
    public String a(float value) {
        return format.format(value)+suffix;
    }

    /**
     * 用来绘制标签文本的格式化方法
     */
    @Override
    public String a(float value, c.d.a.a.c.a_2 axis) {
        if(axis instanceof i){
            return format.format(value);
        }
        else {
            if(value>0){
                return format.format(value)+suffix;
            }
            else {
                return format.format(value);
            }
        }
    }
}
