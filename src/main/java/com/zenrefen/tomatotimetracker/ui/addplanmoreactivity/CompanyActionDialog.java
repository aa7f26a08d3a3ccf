/*
 * Builds a borderless, cancelable dialog with five tappable options, each of which does nothing
 * until the public listener field is set, and then casts that listener to
 * AddPlanMoreHelper.Listener to reach the helper and its activity. The back-home and exit-app
 * options write a fixed company code onto the activity's plan and pass AppUtils.companyMessage of
 * it to applyCompany. The lock-screen option does the same only when device admin is active, and
 * otherwise calls requestDeviceAdmin. The application option starts a background query with a
 * progress dialog, and the lock-phone option opens a ChoiceDialog.
 */
package com.zenrefen.tomatotimetracker.ui.addplanmoreactivity;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.ChoiceDialog;

import d7.DeleteTaskRunnable;

import f3.AppUtils;

import l1.ChoiceCallback;

public class CompanyActionDialog extends Dialog {

    /**
     * Empty marker type: every click handler casts the listener to AddPlanMoreHelper.Listener, so
     * any other implementation throws ClassCastException on the first tap.
     */
    public interface ActionListener {
    }

    /**
     * Assigned by the caller after construction; while it is null, every option's click is
     * ignored.
     */
    public CompanyActionDialog.ActionListener listener;

    public CompanyActionDialog(@NonNull Context context) {
        super(context);

        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own drawing show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);

        setContentView(R.layout.dialog_company_action);

        TextView chooseApplication = findViewById(R.id.choose_application);
        chooseApplication.setOnClickListener(v -> {
            if (listener != null) {
                AddPlanMoreHelper.Listener actionListener = (AddPlanMoreHelper.Listener) listener;
                AppUtils.showToast("正在查询本机应用列表");
                AddPlanMoreHelper helper = actionListener.helper;

                // The progress view is inflated with no parent; the dialog built from it is not
                // shown here but is handed to the runnable together with the listener.
                View progressView = LayoutInflater.from(helper.activity).inflate(R.layout.dialog_progress, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(helper.activity);
                builder.h(progressView);
                AlertDialog dialog = builder.i();
                // The query runs on a new thread, so the UI thread is not blocked while it works.
                new Thread(new QueryInstalledAppsRunnable(actionListener, dialog)).start();
            }
        });

        TextView chooseLockPhone = findViewById(R.id.choose_lock_phone);
        chooseLockPhone.setOnClickListener(v -> {
            if (listener != null) {
                AddPlanMoreHelper.Listener actionListener = (AddPlanMoreHelper.Listener) listener;
                AddPlanMoreHelper helper = actionListener.helper;

                // This option sets no company itself; whatever follows depends on the callback
                // given to the ChoiceDialog.
                new ChoiceDialog(helper.activity, new ChoiceCallback(4, actionListener)).show();
            }
        });

        TextView chooseBackHome = findViewById(R.id.choose_back_home);
        chooseBackHome.setOnClickListener(v -> {
            if (listener != null) {
                AddPlanMoreHelper helper = ((AddPlanMoreHelper.Listener) listener).helper;

                // The code is stored on the plan first, so the message passed to applyCompany is
                // derived from the stored value rather than from a separate literal.
                helper.activity.plan.setCompany("3");
                helper.activity.applyCompany(AppUtils.companyMessage(helper.activity.plan.getCompany()));
            }
        });

        TextView chooseExitApp = findViewById(R.id.choose_exit_app);
        chooseExitApp.setOnClickListener(v -> {
            if (listener != null) {
                AddPlanMoreHelper helper = ((AddPlanMoreHelper.Listener) listener).helper;

                helper.activity.plan.setCompany("5");
                helper.activity.applyCompany(AppUtils.companyMessage(helper.activity.plan.getCompany()));
            }
        });

        TextView chooseLockScreen = findViewById(R.id.choose_lock_screen);
        chooseLockScreen.setOnClickListener(v -> {
            if (listener != null) {
                AddPlanMoreHelper helper = ((AddPlanMoreHelper.Listener) listener).helper;

                DevicePolicyManager policyManager = (DevicePolicyManager) helper.activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
                // Admin state is checked for the component named by DeleteTaskRunnable; when it is
                // not active, this branch leaves the plan's company unchanged.
                ComponentName adminComponent = new ComponentName(helper.activity, DeleteTaskRunnable.class);
                // 判断是否有管理员权限
                if (policyManager.isAdminActive(adminComponent)) {
                    //有了权限直接去做我们想做的事情吧
                    helper.activity.plan.setCompany("6");
                    helper.activity.applyCompany(AppUtils.companyMessage(helper.activity.plan.getCompany()));
                } else {
                    AddPlanMoreActivity.requestDeviceAdmin(helper.activity);
                }
            }
        });
    }

}
