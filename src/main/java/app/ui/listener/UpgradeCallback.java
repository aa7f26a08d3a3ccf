package app.ui.listener;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import b.y.z;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.activities.MainActivity;
import com.zenrefen.tomatotimetracker.server.Upgrade;

import g.d_2;
import g.f_2;
import g.g0;

public class UpgradeCallback implements f_2<Upgrade> {
    public final MainActivity activity;

    public UpgradeCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(d_2<Upgrade> call, g0<Upgrade> response) {
        if (response.a.d == 200 && (response.b).isShow()) {
            // Offer the upgrade only when the server version is newer than the installed one.
            PackageManager manager = activity.getPackageManager();
            int version;
            try {
                PackageInfo packageInfo = manager.getPackageInfo(activity.getPackageName(), 0);
                version = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return;
            }
            if ((response.b).getVersioncode() > version) {
                new AlertDialog.Builder(activity)
                        .b("有新版本可供更新!")
                        .a((response.b).getText())
                        .a(R.string.next_time, null)
                        .b(android.R.string.ok, (dialog, which) -> {
                            z.d(activity);
                        }).c();
            }
        }
    }

    @Override
    public void a(d_2<Upgrade> call, Throwable t) {}
}
