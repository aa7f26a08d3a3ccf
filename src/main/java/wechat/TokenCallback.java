/*
 * Turns WeChat's JSON answer to a login code into an app login. The OkHttp answer is parsed on
 * OkHttp's worker thread, and its openid and access token are passed to the app server through
 * Retrofit. A success saves the user, shows a toast and finishes the entry activity. Every failure
 * at either step ends in the activity's result dialog.
 */
package wechat;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrefen.tomatotimetracker.AccountHelper;
import com.zenrefen.tomatotimetracker.server.Result;
import com.zenrefen.tomatotimetracker.ui.User;
import com.zenrefen.tomatotimetracker.wxapi.WXEntryActivity;

import java.io.IOException;

import api.ServerApi;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import toast.ToastUtil;

/**
 * WeChat's answer to the login code: with an openid the app server logs the account in; an error
 * answer or no answer shows the entry screen's result dialog.
 */
public class TokenCallback implements Callback {
    public final WXEntryActivity activity;

    public TokenCallback(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // OkHttp calls back off the main thread, so the dialog has to be posted to the UI thread.
        activity.runOnUiThread(() -> activity.showResultDialog("登录失败，请检查网络"));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
        // An answer without openid is WeChat's error form. Gson's get returns null for a missing
        // key, and string concatenation prints that as "null".
        if (!json.has("openid")) {
            String message = "登录失败，请重试\nerrcode:" + json.get("errcode") + ",errmsg:" + json.get("errmsg");
            activity.runOnUiThread(() -> activity.showResultDialog(message));
            return;
        }
        ServerApi.create().wechatLogin(json.get("openid").getAsString(), json.get("access_token").getAsString())
                .enqueue(new retrofit2.Callback<Result<User>>() {
                    @Override
                    public void onResponse(retrofit2.Call<Result<User>> call, retrofit2.Response<Result<User>> response) {
                        Result<User> result = response.body();
                        // A null body, which Retrofit gives for a non-2xx status, counts as a
                        // refusal, just as an unsuccessful Result does.
                        if (result != null && result.isSuccessful()) {
                            AccountHelper.saveUser(result.getData());
                            ToastUtil.show("登录成功");
                            activity.finish();
                        } else {
                            activity.showResultDialog("登录失败，请重试");
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<Result<User>> call, Throwable t) {
                        activity.showResultDialog("登录失败，请检查网络");
                    }
                });
    }
}
