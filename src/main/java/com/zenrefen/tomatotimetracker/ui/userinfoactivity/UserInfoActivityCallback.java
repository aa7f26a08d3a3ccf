/*
 * Handles the set-password prompt: onConfirm rejects empty input locally. Otherwise it sends the
 * token and password through ServerApi and, on a successful result, saves the returned user and
 * refreshes the owning UserInfoActivity.
 */
package com.zenrefen.tomatotimetracker.ui.userinfoactivity;

import com.zenrefen.tomatotimetracker.AccountHelper;
import com.zenrefen.tomatotimetracker.server.Result;
import com.zenrefen.tomatotimetracker.ui.User;

import android.text.TextUtils;

import api.ServerApi;
import base.PromptDialog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import toast.ToastUtil;

public final class UserInfoActivityCallback implements PromptDialog.Listener {
    public final UserInfoActivity activity;
    public final PromptDialog promptDialog;

    public UserInfoActivityCallback(UserInfoActivity activity, PromptDialog promptDialog) {
        this.activity = activity;
        this.promptDialog = promptDialog;
    }

    /** Sends the new password; the server answers the account with it set. */
    @Override
    public void onConfirm(String text) {
        // Empty input never reaches the server.
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show("请输入密码");
            return;
        }
        ServerApi.create().setPassword(AccountHelper.getToken(), text).enqueue(new Callback<Result<User>>() {
            @Override
            public void onResponse(Call<Result<User>> call, Response<Result<User>> response) {
                Result<User> result = response.body();
                if (result != null && result.isSuccessful()) {
                    // Saving before refreshing matters: refreshUserInfo reads the stored values,
                    // so the reverse order would show the old state.
                    AccountHelper.saveUser(result.getData());
                    activity.refreshUserInfo();
                    ToastUtil.show("密码已设置");
                } else {
                    ToastUtil.show("设置失败");
                }
            }

            @Override
            public void onFailure(Call<Result<User>> call, Throwable t) {
                // Network or conversion errors land here rather than in onResponse.
                ToastUtil.show("设置失败，请检查网络");
            }
        });
    }
}
