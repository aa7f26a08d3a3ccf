package vip;

import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.zenrefen.tomatotimetracker.ui.vipobtain.VIPObtainActivity;

import java.util.List;

/**
 * Moves the red dot with the comment banner. The first and last pages are blank copies: resting on
 * one jumps to the real page at the other end, so the banner goes round.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final VIPObtainActivity activity;
    public final List<CommentItem> comments;

    public PageChangeListener(VIPObtainActivity activity, List<CommentItem> comments) {
        this.activity = activity;
        this.comments = comments;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float index = position - 1 + positionOffset;
        if (index < 0 || index > comments.size() - 3) return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.redDot.getLayoutParams();
        params.leftMargin = (int) (activity.dotDistance * index);
        activity.redDot.setLayoutParams(params);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state != ViewPager.SCROLL_STATE_IDLE) return;
        int current = activity.bannerPager.getCurrentItem();
        if (current == 0) {
            activity.bannerPager.setCurrentItem(comments.size() - 2, false);
        } else if (current == comments.size() - 1) {
            activity.bannerPager.setCurrentItem(1, false);
        }
    }
}
