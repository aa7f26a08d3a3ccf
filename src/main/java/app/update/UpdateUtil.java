/*
 * Checks for a new version with a Retrofit service that parses the reply with Gson, built on each
 * call against the base URL ServerHost derives from VERSION_URL. startUpdate runs the request
 * asynchronously and, on a usable reply, opens CompulsoryUpdateActivity with the Upgrade as the
 * "upgrade" extra; otherwise it shows a toast.
 */
package app.update;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.base.api.VersionService;

import com.zenrefen.tomatotimetracker.server.ServerHost;
import com.zenrefen.tomatotimetracker.server.Upgrade;
import com.zenrefen.tomatotimetracker.ui.updateui.CompulsoryUpdateActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import toast.ToastUtil;

/**
 * Fetches the version file and opens the update screen with it.
 */
public class UpdateUtil {
    public static final String VERSION_URL = "https://gitee.com/example-dev/version/raw/master/timetracker/";

    public static VersionService versionService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(ServerHost.url(VERSION_URL))
                .build()
                .create(VersionService.class);
    }

    public static void startUpdate(Activity activity) {
        versionService().checkVersion().enqueue(new Callback<Upgrade>() {
            @Override
            public void onResponse(@NonNull Call<Upgrade> call, @NonNull Response<Upgrade> response) {
                Upgrade upgrade = response.body();
                // A reply counts only with status 200, a parsed body and a download URL; any other
                // status, or a body without a URL, shows the first toast, while a request that
                // cannot complete goes to onFailure.
                if (response.code() == 200 && upgrade != null && upgrade.getDownloadUrl() != null) {
                    activity.startActivity(new Intent(activity, CompulsoryUpdateActivity.class)
                            .putExtra("upgrade", upgrade));
                } else {
                    ToastUtil.show("获取更新失败");
                }
            }

            @Override
            public void onFailure(@NonNull Call<Upgrade> call, @NonNull Throwable t) {
                ToastUtil.show("获取更新失败，请检查网络");
            }
        });
    }
}
