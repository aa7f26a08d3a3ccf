package vip;

import com.zenrefen.tomatotimetracker.ui.LoadingDialog;
import com.zenrefen.tomatotimetracker.ui.vipobtain.VIPObtainActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/** When the user asked for the subscription query, shows a progress dialog while it runs. */
public class SubscribeCallback implements Consumer<Disposable> {
    public final VIPObtainActivity activity;
    public final boolean show;

    public SubscribeCallback(VIPObtainActivity activity, boolean show) {
        this.activity = activity;
        this.show = show;
    }

    @Override
    public void accept(Disposable disposable) {
        if (show) {
            activity.loadingDialog = LoadingDialog.create(activity);
        }
    }
}
