package app.ui.listener;

import android.view.View;

import b.y.z;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.activities.TrendActivity;

public class TrendNextClickListener implements View.OnClickListener {
    public final TrendActivity trendActivity;

    public TrendNextClickListener(TrendActivity trendActivity) {
        this.trendActivity = trendActivity;
    }

    @Override
    public void onClick(View v) {
        long start = z.b(Long.valueOf(trendActivity.rangeEnd + 100000L));
        long end = z.a(Long.valueOf(start));
        if (start >= trendActivity.latestTime) {
            trendActivity.nextButton.setImageResource(R.drawable.ic_chevron_right_black_24dp_gray);
            z.o("");
            return;
        } else
            trendActivity.nextButton.setImageResource(R.drawable.ic_chevron_right_black_24dp);
        trendActivity.showRange(start, end);
        trendActivity.rangeStart = start;
        trendActivity.rangeEnd = end;
        trendActivity.prevButton.setImageResource(R.drawable.ic_chevron_left_black_24dp);
    }

}
