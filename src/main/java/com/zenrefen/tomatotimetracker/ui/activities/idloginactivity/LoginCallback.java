/*
 * Handles a login request's outcome as a d_2 callback: b receives a response and c receives a
 * failure Throwable. Both dismiss the loading dialog first. Only a successful response whose
 * Result is also successful passes the user data to p_2.f0, shows success and finishes the login
 * activity. Every other outcome shows a failure toast.
 */
package com.zenrefen.tomatotimetracker.ui.activities.idloginactivity;

import androidx.activity.p_2;
import androidx.appcompat.app.AlertDialog;

import com.zenrefen.tomatotimetracker.server.Result;
import com.zenrefen.tomatotimetracker.ui.LoadingDialog;
import com.zenrefen.tomatotimetracker.ui.User;

import dialog.ResultDialog;
import lb.b_2;
import lb.d_2;
import lb.f0_2;
import toast.ToastUtil;

public final class LoginCallback implements d_2<Result<User>> {
    
    private final IDLoginActivity activity;
    private final AlertDialog loadingDialog;

    public LoginCallback(IDLoginActivity activity, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public final void b(b_2<Result<User>> call, f0_2<Result<User>> response) {
        loadingDialog.dismiss();
        // The response's own status and the Result's status are checked separately, and both must
        // pass.
        if (response.a.isSuccessful()) {
            Result<User> result = response.b;
            if (result.isSuccessful()) {
                p_2.f0(result.getData());
                ToastUtil.show("登录成功");
                activity.finish();
                return;
            } else if (result.getCode() == 4009) {
                ResultDialog resultDialog = new ResultDialog(
                        activity, "检查到本地时间和服务器时间有较大差异，请检查下本机系统时间再登录");
                resultDialog.show();
            }
        }
        ToastUtil.show("登录失败");
    }

    @Override
    public final void c(b_2<Result<User>> call, Throwable t) {
        // The network failure path also dismisses the dialog and asks the user to retry.
        loadingDialog.dismiss();
        ToastUtil.show("登录失败，请检查重试");
    }
}
