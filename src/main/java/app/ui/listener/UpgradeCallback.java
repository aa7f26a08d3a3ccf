/*
 * Handles the response to a Retrofit upgrade check. When the server answers 200 with show set and
 * a version code above the installed one, it shows a dialog whose confirm button starts the update
 * through UpdateUtil. Every other response, and any failure, produces no visible result.
 */
package app.ui.listener;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import app.update.UpdateUtil;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.MainActivity;
import com.zenrefen.tomatotimetracker.server.Upgrade;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpgradeCallback implements Callback<Upgrade> {
    public final MainActivity activity;

    public UpgradeCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Upgrade> call, Response<Upgrade> response) {
        if (response.code() == 200 && response.body().isShow()) {
            // Offer the upgrade only when the server version is newer than the installed one.
            PackageManager manager = activity.getPackageManager();
            int version;
            try {
                PackageInfo packageInfo = manager.getPackageInfo(activity.getPackageName(), 0);
                // versionCode is the installed app's integer version, which is compared with the
                // server's code.
                version = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // If the app's own package cannot be found, the stack trace is printed and no
                // dialog is shown.
                return;
            }
            if (response.body().getVersioncode() > version) {
                // The negative button only dismisses the dialog. The title is a string literal in
                // the code, while the message comes from the server.
                new AlertDialog.Builder(activity)
                        .setTitle("有新版本可供更新!")
                        .setMessage(response.body().getText())
                        .setNegativeButton(R.string.next_time, null)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // Confirming hands the activity to UpdateUtil to start the update.
                            UpdateUtil.startUpdate(activity);
                        }).show();
            }
        }
    }

    /**
     * A failed request is ignored, so the check simply shows nothing.
     */
    @Override
    public void onFailure(Call<Upgrade> call, Throwable t) {}
}
