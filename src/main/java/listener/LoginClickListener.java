package listener;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenrefen.tomatotimetracker.ui.LoadingDialog;
import com.zenrefen.tomatotimetracker.ui.idloginactivity.IDLoginActivity;
import com.zenrefen.tomatotimetracker.ui.idloginactivity.LoginCallback;

import api.ServerApi;
import toast.ToastUtil;

/**
 * Click actions of the login screens by case number. 0: log in with the ID and password typed on
 * IDLoginActivity; the server checks the phone's clock against its own.
 */
public class LoginClickListener implements View.OnClickListener {
    public final IDLoginActivity activity;
    public final EditText idEdit;
    public final EditText passwordEdit;
    public final int caseNo;

    public LoginClickListener(IDLoginActivity activity, EditText idEdit, EditText passwordEdit, int caseNo) {
        this.activity = activity;
        this.idEdit = idEdit;
        this.passwordEdit = passwordEdit;
        this.caseNo = caseNo;
    }

    @Override
    public void onClick(View v) {
        switch (caseNo) {
            case 0:
                String id = idEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(id)) {
                    ToastUtil.show("请输入ID");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show("请输入密码");
                    return;
                }
                LoadingDialog dialog = LoadingDialog.create(activity);
                ServerApi.create()
                        .login(Long.parseLong(id), password, System.currentTimeMillis(), Build.MODEL)
                        .enqueue(new LoginCallback(activity, dialog));
                break;
        }
    }
}
