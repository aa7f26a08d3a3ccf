/*
 * Receives the Retrofit result of a login request made from IDLoginActivity, and always dismisses
 * the loading dialog first. On an HTTP success whose body reports success, it saves the returned
 * user, shows a success toast and closes the activity. Every other response ends in a failure
 * toast, and code 4009 also shows a dialog about the device clock. Transport or conversion
 * failures show a retry toast.
 */
package com.zenrefen.tomatotimetracker.ui.idloginactivity;

import androidx.appcompat.app.AlertDialog;

import com.zenrefen.tomatotimetracker.AccountHelper;
import com.zenrefen.tomatotimetracker.server.Result;
import com.zenrefen.tomatotimetracker.ui.LoadingDialog;
import com.zenrefen.tomatotimetracker.ui.User;

import dialog.MessageDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import toast.ToastUtil;

public final class LoginCallback implements Callback<Result<User>> {

    public final IDLoginActivity activity;

    /**
     * Declared as AlertDialog although the constructor takes a LoadingDialog, so LoadingDialog
     * must extend it. Only dismiss() is used.
     */
    public final AlertDialog dialog;

    public LoginCallback(IDLoginActivity activity, LoadingDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onResponse(Call<Result<User>> call, Response<Result<User>> response) {
        dialog.dismiss();
        if (response.isSuccessful()) {
            Result<User> result = response.body();
            if (result.isSuccessful()) {
                AccountHelper.saveUser(result.getData());
                ToastUtil.show("登录成功");
                activity.finish();
                // Returning here is what keeps the failure toast below from showing after a
                // successful login.
                return;
            } else {
                switch (result.getCode()) {
                    // local time differs too much from the server time
                    case 4009:
                        new MessageDialog(activity, "检查到本机时间和服务器时间有较大差异，请检查下本机系统时间再登录").show();
                        break;
                }
            }
        }
        // Reached for non-2xx responses and for unsuccessful results, including 4009, so the
        // failure toast also appears under the clock-mismatch dialog.
        ToastUtil.show("登录失败");
    }

    @Override
    public final void onFailure(Call<Result<User>> call, Throwable t) {
        // Both callbacks dismiss the dialog first, so the loading indicator never outlives the
        // request.
        dialog.dismiss();
        ToastUtil.show("登录失败，请检查重试");
    }

}
