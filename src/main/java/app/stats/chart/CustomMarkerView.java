/*
 * Fills the chart's tap marker with two lines: the x label from the given formatter and the y
 * value as a duration. The marker is placed centred just above the tapped point.
 */
package app.stats.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import time.DateUtil;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import com.zenrefen.tomatotimetracker.R;

import java.text.DecimalFormat;

@SuppressLint("ViewConstructor")
public class CustomMarkerView extends MarkerView {
    public final TextView tvContent;
    public final ValueFormatter formatter;

    public CustomMarkerView(Context context, ValueFormatter formatter) {
        super(context, R.layout.custom_marker_view);
        this.formatter=formatter;
        // 使用布局文件中的控件
        tvContent = findViewById(R.id.tvContent);
        new DecimalFormat("###0");
    }
    /**
     * 实时把数据显示到markerView控件中。
     * 在该执行方法中能获取到点击点的索引值、 当前X轴值和Y轴值 。
     * */
    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        // Y values are hours, so 1.5 becomes 5400 seconds; the cast drops any fraction of a
        // second.
        String time = DateUtil.formatDuration((long) (entry.getY() * 60 * 60));

        tvContent.getContext();
        tvContent.setText(String.format("%s\n%s",
                formatter.getFormattedValue(entry.getX()), time));//控件上方显示的文字

        // The parent call runs after the text is set so MarkerView measures and lays out the new
        // content.
        super.refreshContent(entry, highlight);
    }
    @Override
    public MPPointF getOffset() {
        // Half the width left and the full height up, so a 200 by 80 marker is drawn from (-100,
        // -80) relative to the point.
        return new MPPointF(-(getWidth() / 2),-getHeight());
    }
}
