package vip;

import android.view.ViewTreeObserver;

import com.zenrefen.tomatotimetracker.ui.vipobtain.VIPObtainActivity;

/** Once the gray dots are laid out, keeps the distance between two of them for the red dot. */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final VIPObtainActivity activity;

    public LayoutListener(VIPObtainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.dotLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (activity.dotLayout.getChildCount() > 1) {
            activity.dotDistance = activity.dotLayout.getChildAt(1).getLeft() - activity.dotLayout.getChildAt(0).getLeft();
        }
    }
}
