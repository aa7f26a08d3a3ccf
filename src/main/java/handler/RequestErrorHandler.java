package handler;

import android.app.Activity;
import android.app.Dialog;

import io.reactivex.functions.Consumer;
import toast.ToastUtil;

/** A failed request of a screen: closes its progress dialog and says so. */
public class RequestErrorHandler implements Consumer<Throwable> {
    public final Activity activity;
    public final Dialog dialog;

    public RequestErrorHandler(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void accept(Throwable t) {
        dialog.dismiss();
        ToastUtil.show("获取失败，请检查网络");
    }
}
