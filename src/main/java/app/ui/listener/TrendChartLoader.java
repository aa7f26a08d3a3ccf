package app.ui.listener;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.DashPathEffect;

import b.y.z;

import c.d.a.a.d.c_2;
import c.d.a.a.d.l;
import c.d.a.a.d.n;
import c.d.a.a.d.p;
import c.d.a.a.d.q;
import c.d.a.a.e.d_2;
import c.d.a.a.g.a.g_2;
import c.d.a.a.g.b.f_2;

import com.github.mikephil.charting.charts.LineChart;
import com.zenrefen.tomatotimetracker.App;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.activities.TrendActivity;
import com.zenrefen.tomatotimetracker.database.AppDatabase;

import app.database.plan.CompletePlanDaoImpl;
import app.database.plan.CompletePlanDetail;

import java.util.ArrayList;
import java.util.List;

public class TrendChartLoader implements Runnable {
    public final TrendActivity activity;
    public final LineChart chart;

    public TrendChartLoader(TrendActivity activity, LineChart chart) {
        this.activity = activity;
        this.chart = chart;
    }

    @Override
    public void run() {
        List<c_2> entries;
        entries = new ArrayList<>();
        // Last 30 days up to the end of today.
        long end = z.a(Long.valueOf(System.currentTimeMillis()));
        long start = z.b(Long.valueOf(end - 2592000000L));
        CompletePlanDaoImpl completePlanDao = (CompletePlanDaoImpl) AppDatabase.getDatabase(
                App.context
        ).getPlanDao();
        List<CompletePlanDetail> plansAndDetail = completePlanDao.getCompletedPlanDetails(start, end);
        if (plansAndDetail.size() == 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            return;
        }

        activity.chartStartTime = z.b(Long.valueOf(start));
        int days = (int) ((z.a(Long.valueOf(end)) - activity.chartStartTime) / 1000 / 60 / 60 / 24) + 1;

        Long time = 0L;
        for (int i = 0; i < days; i++) {
            time = activity.chartStartTime + i * 24L*60*60*1000;
            int total = 0;

            for (CompletePlanDetail planDetail : plansAndDetail) {
                if (time.equals(z.b(Long.valueOf(planDetail.startTime)))) {
                    total += planDetail.completeTime - planDetail.beginTime;
                }
            }

            // Hours spent on this day.
            entries.add(
                    new c_2(i, total * 1.f / 1000 / 60 / 60));
        }


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chart.getData() != null && ((p) chart.getData()).b()
                        > 0) {
                    n set1 = (q) ((p) chart.getData()).a(0);
                    set1.q_2 = entries;
                    set1.y();
                    ((p) chart.getData()).a();
                    chart.l();
                } else {
                    q set1 = new q(entries, " ");

                    int color = Color.parseColor("");
                    if ((activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
                        color = Color.parseColor("#babbbc");
                    set1.F = q.a_2.CUBIC_BEZIER;
                    set1.E = true;
                    set1.c(1.8f);
                    set1.l = false;
                    set1.O = false;
                    set1.c(color);
                    set1.B =
                            activity.getResources().getDrawable(R.drawable.shape_gradient_chart_bg);
                    set1.x = false;
                    // Fill down to the bottom of the left axis.
                    set1.a(new d_2() {
                        @Override
                        public float a(f_2 entry, g_2 provider) {
                            return chart.getAxisLeft().H;
                        }
                    });
                    set1.k = new DashPathEffect(new float[]{10, 10}, 0);
                    l<f_2> data = new p(set1);
                    data.a(8f);
                    chart.setData(data);
                    chart.invalidate();
                }
            }
        });
    }
}
