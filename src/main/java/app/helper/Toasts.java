package app.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import toast.ToastUtil;
import util.DisplayUtil;

/** The legacy purchase screen's helper names, on the shared helpers. */
public final class Toasts {
    public static void showMessage(String message) {
        ToastUtil.showMessage(message);
    }

    public static void showError(String message) {
        ToastUtil.show(message);
    }

    public static int dpToPx(Context context, float dp) {
        return DisplayUtil.dpToPx(context, dp);
    }

    public static void openMailApp(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        } catch (ActivityNotFoundException e) {
            ToastUtil.show("没有找到邮箱应用");
        }
    }
}
