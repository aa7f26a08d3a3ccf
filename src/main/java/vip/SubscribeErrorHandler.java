/*
 * Runs as an RxJava Action and dismisses the progress dialog that SubscribeCallback stored in the
 * activity's shared loadingDialog field, but only when its show flag matches the one that opened
 * it.
 */
package vip;

import com.zenrefen.tomatotimetracker.ui.vipobtain.VIPObtainActivity;

import io.reactivex.functions.Action;

/** Closes the subscription query's progress dialog, whatever the answer. */
public class SubscribeErrorHandler implements Action {
    public final VIPObtainActivity activity;
    public final boolean show;

    public SubscribeErrorHandler(VIPObtainActivity activity, boolean show) {
        this.activity = activity;
        this.show = show;
    }

    @Override
    public void run() {
        // The null check covers a query that ends without a dialog ever having been stored in the
        // activity.
        if (show && activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
    }
}
