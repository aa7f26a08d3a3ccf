/*
 * Shows toasts through the app-wide context from whatever thread calls, and opens the store page
 * or a mail app for this package. When no app can take the intent, it shows a toast instead.
 */
package toast;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zenrefen.tomatotimetracker.App;

/** Toasts from any thread, and the store page of the app. */
public class ToastUtil {
    /**
     * The handler is bound to the main looper so that toasts requested from background threads are
     * shown on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(String message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    public static void showMessage(String message) {
        toast(message, Toast.LENGTH_LONG);
    }

    public static void showTip(String message) {
        toast(message, Toast.LENGTH_LONG);
    }

    private static void toast(String message, int duration) {
        // On the main thread the toast shows at once. On any other thread it is posted, so the
        // call returns before the toast appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.context, message, duration).show();
        } else {
            handler.post(() -> Toast.makeText(App.context, message, duration).show());
        }
    }

    public static void openMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a context that is not an activity start the store activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            show("没有找到应用市场");
        }
    }

    public static void openMailApp(Context context) {
        try {
            // A bare mailto: address limits the choice to apps that handle email. With none
            // installed, the catch shows a toast.
            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        } catch (ActivityNotFoundException e) {
            show("没有找到邮箱应用");
        }
    }
}
