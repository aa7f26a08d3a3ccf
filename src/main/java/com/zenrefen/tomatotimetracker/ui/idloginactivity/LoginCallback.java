package com.zenrefen.tomatotimetracker.ui.idloginactivity;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.col._2sl.x2_2;
import com.zenrefen.tomatotimetracker.server.Result;
import com.zenrefen.tomatotimetracker.ui.NoticeDialogFactory;
import com.zenrefen.tomatotimetracker.ui.User;

import dialog.MessageDialog;

import lb.b_2;
import lb.d_2;
import lb.f0_2;

import toast.ToastUtil;

public final class LoginCallback implements d_2<Result<User>> {

    public final IDLoginActivity activity;

    public final AlertDialog dialog;

    public LoginCallback(IDLoginActivity activity, NoticeDialogFactory dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void b(b_2<Result<User>> call, f0_2<Result<User>> response) {
        dialog.dismiss();
        if (response.a.isSuccessful()) {
            Result<User> result = response.b;
            if (result.isSuccessful()) {
                User user = result.getData();
                x2_2.h(user);
                ToastUtil.show("登录成功");
                activity.finish();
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
        ToastUtil.show("登录失败");
    }

    @Override
    public final void c(b_2<Result<User>> call, Throwable t) {
        dialog.dismiss();
        ToastUtil.show("登录失败，请检查重试");
    }

}
