/*
 * Moves the trend activity's shown range back by one day when the previous button is clicked,
 * refusing to go before earliestTime and updating both arrow icons.
 */
package app.ui.listener;

import android.view.View;

import time.DateUtil;
import toast.ToastUtil;

import com.zenrefen.tomatotimetracker.App;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.TrendActivity;

public class TrendPrevClickListener implements View.OnClickListener {
    public final TrendActivity trendActivity;

    public TrendPrevClickListener(TrendActivity trendActivity) {
        this.trendActivity = trendActivity;
    }

    @Override
    public void onClick(View v) {
        // Subtracting 100000 ms from the range start, which is the start of a day, lands late in
        // the previous day; that day's start and end form the new range.
        long start = DateUtil.startOfDay(trendActivity.rangeStart - 100000L);
        long end = DateUtil.endOfDay(start);
        // If the previous day ends before earliestTime, the move is refused: the arrow turns grey,
        // a toast is shown and the range stays the same.
        if (end < trendActivity.earliestTime) {
            trendActivity.prevButton.setImageResource(R.drawable.ic_chevron_left_black_24dp_gray);
            ToastUtil.show(App.context.getString(R.string.cannot));
            return;
        } else
            trendActivity.prevButton.setImageResource(R.drawable.ic_chevron_left_black_24dp);
        // showRange runs before the fields change, so it gets the new bounds only through its
        // arguments.
        trendActivity.showRange(start, end);
        trendActivity.rangeStart = start;
        trendActivity.rangeEnd = end;
        // After moving back, stepping forward is possible again, so the next arrow is shown as
        // active.
        trendActivity.nextButton.setImageResource(R.drawable.ic_chevron_right_black_24dp);
    }

}
