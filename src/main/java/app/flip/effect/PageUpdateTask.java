package app.flip.effect;

import com.zenrefen.library.FlipView;

public class PageUpdateTask implements Runnable {
    public final FlipView flipView;
    public final int index;

    public PageUpdateTask(FlipView flipView, int index) {
        this.flipView = flipView;
        this.index = index;
    }

    @Override
    public void run() {
        // The page state is read but not used any further.
        FlipView.PageState pageState = this.flipView.pageState;
    }
}
