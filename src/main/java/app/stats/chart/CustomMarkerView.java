package app.stats.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import b.y.z;

import c.d.a.a.c.h;
import c.d.a.a.d.o;
import c.d.a.a.e.f_2;
import c.d.a.a.f.d_2;

import com.zenrefen.tomatotimetracker.R;

import java.text.DecimalFormat;

@SuppressLint("ViewConstructor")
public class CustomMarkerView extends h{
    public final TextView tvContent;
    public final f_2 formatter;

    public CustomMarkerView(Context context, f_2 formatter) {
        super(context, R.layout.custom_marker_view);
        this.formatter=formatter;
        // 使用布局文件中的控件
        tvContent = (TextView) findViewById(R.id.tvContent);
        new DecimalFormat("###0");
    }
    /**
     * 实时把数据显示到markerView控件中。
     * 在该执行方法中能获取到点击点的索引值、 当前X轴值和Y轴值 。
     * */
    @Override
    public void a(o entry, d_2 highlight) {
        String time = z.d((long) (entry.q() * 60 * 60));

        tvContent.getContext();
        tvContent.setText(String.format("",
                formatter.a(entry.r()), time));//控件上方显示的文字

        super.a(entry, highlight);
    }
    @Override
    public c.d.a.a.j.f_2 getOffset() {
        return new c.d.a.a.j.f_2(-(getWidth() / 2),-getHeight());
    }
}
