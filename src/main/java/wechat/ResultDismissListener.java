package wechat;

import android.app.Activity;
import android.content.DialogInterface;

/** Closes the WeChat entry screen once its result dialog is gone. */
public class ResultDismissListener implements DialogInterface.OnDismissListener {
    public final Activity activity;

    public ResultDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
