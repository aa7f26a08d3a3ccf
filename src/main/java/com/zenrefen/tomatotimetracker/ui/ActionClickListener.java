package com.zenrefen.tomatotimetracker.ui;

import android.text.InputType;
import android.view.View;

import com.zenrefen.tomatotimetracker.ui.userinfoactivity.UserInfoActivity;
import com.zenrefen.tomatotimetracker.ui.userinfoactivity.UserInfoActivityCallback;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.WindowAccessibilityService;

import base.PromptDialog;

/**
 * Click actions named by case number. 14: the account screen's password row asks for a new password;
 * 15: a tap on the lock overlay's clock refreshes it at once.
 */
public class ActionClickListener implements View.OnClickListener {
    public final int caseNo;
    public final Object target;

    public ActionClickListener(int caseNo, Object target) {
        this.caseNo = caseNo;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (caseNo) {
            case 14:
                UserInfoActivity activity = (UserInfoActivity) target;
                PromptDialog dialog = new PromptDialog(activity, "设置密码",
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                dialog.setListener(new UserInfoActivityCallback(activity, dialog));
                dialog.show();
                break;
            case 15:
                new WindowRefreshTask((WindowAccessibilityService) target, false, 1).run();
                break;
        }
    }
}
