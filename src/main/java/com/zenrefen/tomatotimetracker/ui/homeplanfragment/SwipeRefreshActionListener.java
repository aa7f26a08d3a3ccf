/*
 * Serves as both a pull-to-refresh listener and an Rx consumer, picking its behaviour by caseNo
 * and casting target and extra for each case. onRefresh acts only for case 4 and accept only for
 * case 2; any other case does nothing. Case 4 fetches the account with the stored token, saves it
 * and redraws the account screen. Case 2 takes a login-devices result and passes its list to the
 * devices adapter.
 */
package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrefen.tomatotimetracker.AccountHelper;
import com.zenrefen.tomatotimetracker.server.LoginDevice;
import com.zenrefen.tomatotimetracker.server.Result;
import com.zenrefen.tomatotimetracker.ui.LoadingDialog;
import com.zenrefen.tomatotimetracker.ui.User;
import com.zenrefen.tomatotimetracker.ui.managelogindevicesactivity.ManageLoginDevicesActivity;
import com.zenrefen.tomatotimetracker.ui.userinfoactivity.UserInfoActivity;

import java.util.List;

import api.ServerApi;
import io.reactivex.functions.Consumer;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import toast.ToastUtil;

/**
 * Refresh and result actions named by case number. 2: the login devices arrived (dismiss the
 * dialog, fill the list); 4: pulling the account screen fetches the account again.
 */
public class SwipeRefreshActionListener implements SwipeRefreshLayout.OnRefreshListener, Consumer<Object> {
    /**
     * target and extra are untyped and each case casts them, so a case paired with the wrong
     * objects fails with ClassCastException on first use.
     */
    public final Object target;
    public final int caseNo;
    public final Object extra;

    public SwipeRefreshActionListener(Object target, int caseNo, Object extra) {
        this.target = target;
        this.caseNo = caseNo;
        this.extra = extra;
    }

    @Override
    public void onRefresh() {
        switch (caseNo) {
            case 4:
                final UserInfoActivity activity = (UserInfoActivity) target;
                final SwipeRefreshLayout layout = (SwipeRefreshLayout) extra;
                // enqueue runs the call asynchronously, and Retrofit on Android delivers the
                // callbacks on the main thread, so the views are touched directly.
                ServerApi.create().getUserInfo(AccountHelper.getToken()).enqueue(new Callback<Result<User>>() {
                    @Override
                    public void onResponse(Call<Result<User>> call, Response<Result<User>> response) {
                        // The spinner is stopped first in both callbacks, so it never keeps
                        // spinning, whatever the outcome.
                        layout.setRefreshing(false);
                        Result<User> result = response.body();
                        // A missing body, as after an HTTP error, and a non-200 code both count as
                        // failure; only a success overwrites the saved user.
                        if (result != null && result.isSuccessful()) {
                            AccountHelper.saveUser(result.getData());
                            activity.refreshUserInfo();
                        } else {
                            ToastUtil.show("刷新失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<User>> call, Throwable t) {
                        layout.setRefreshing(false);
                        ToastUtil.show("刷新失败，请检查网络");
                    }
                });
                break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void accept(Object o) {
        switch (caseNo) {
            // The loading dialog is dismissed before the result is checked, so it goes away on
            // both branches.
            case 2:
                ((LoadingDialog) extra).dismiss();
                Result<List<LoginDevice>> result = (Result<List<LoginDevice>>) o;
                if (result.isSuccessful()) {
                    ManageLoginDevicesActivity activity = (ManageLoginDevicesActivity) target;
                    // Replaces the adapter's device list with the list from the server.
                    activity.adapter.setDevices(result.getData());
                } else {
                    ToastUtil.show("获取失败");
                }
                break;
        }
    }
}
