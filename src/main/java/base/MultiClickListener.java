/*
 * One click listener whose action is chosen by caseNo, with target cast to the type that case
 * expects. A wrong pairing throws ClassCastException at click time, and any other case number does
 * nothing. Deleting waits for the server's answer before forgetting the account, while logout
 * forgets it locally at once and ignores the server's reply.
 */
package base;

import android.app.Activity;
import android.view.View;

import com.zenrefen.tomatotimetracker.AccountHelper;
import com.zenrefen.tomatotimetracker.server.Result;
import com.zenrefen.tomatotimetracker.ui.userinfoactivity.DeleteAccountDialog;
import com.zenrefen.tomatotimetracker.ui.userinfoactivity.UserInfoActivity;

import api.ServerApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import toast.ToastUtil;

/**
 * Click actions named by case number. 15: the delete dialog's confirm deletes the account on the
 * server, forgets it here and closes the account screen; 16: the account screen's logout.
 */
public class MultiClickListener implements View.OnClickListener {
    public final int caseNo;
    /**
     * Case 15 needs a DeleteAccountDialog, case 16 a UserInfoActivity.
     */
    public final Object target;

    public MultiClickListener(int caseNo, Object target) {
        this.caseNo = caseNo;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (caseNo) {
            case 15: {
                final DeleteAccountDialog dialog = (DeleteAccountDialog) target;
                // enqueue runs the call in the background; Retrofit on Android delivers the
                // callbacks on the main thread, where the dialog and toasts are touched.
                ServerApi.create().deleteAccount(AccountHelper.getToken()).enqueue(new Callback<Result<Object>>() {
                    @Override
                    public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                        // The body is null on an HTTP error. Only a body reporting success logs
                        // out; otherwise the account and the open dialog stay as they were.
                        if (response.body() != null && response.body().isSuccessful()) {
                            AccountHelper.logout();
                            dialog.dismiss();
                            ToastUtil.show("账号已删除");
                            ((Activity) dialog.context).finish();
                        } else {
                            ToastUtil.show("删除失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<Object>> call, Throwable t) {
                        // Network or parsing failure; nothing local changes.
                        ToastUtil.show("删除失败，请检查网络");
                    }
                });
                break;
            }
            case 16: {
                // The server forgets this device's login; here the account is forgotten at once.
                UserInfoActivity activity = (UserInfoActivity) target;
                // The token is read here, before AccountHelper.logout below removes it; the other
                // order would send an empty token.
                ServerApi.create().logout(AccountHelper.getToken()).enqueue(new Callback<Result<Object>>() {
                    @Override
                    public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                    }

                    @Override
                    public void onFailure(Call<Result<Object>> call, Throwable t) {
                    }
                });
                // Runs without waiting for the request, so the screen closes even when the server
                // is unreachable.
                AccountHelper.logout();
                ToastUtil.show("已退出登录");
                activity.finish();
                break;
            }
        }
    }
}
