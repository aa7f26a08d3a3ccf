package com.zenrefen.tomatotimetracker.ui;

import android.view.View;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.userinfoactivity.DeleteAccountDialog;
import com.zenrefen.tomatotimetracker.ui.userinfoactivity.UserInfoActivity;
import com.zenrefen.tomatotimetracker.ui.vipobtain.VIPObtainActivity;

/**
 * Click actions named by case number. 14: the account screen's delete row opens the delete dialog;
 * 15: the VIP screen's half-year plan is chosen.
 */
public class BackClickListener implements View.OnClickListener {
    public final int caseNo;
    public final Object target;

    public BackClickListener(int caseNo, Object target) {
        this.caseNo = caseNo;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (caseNo) {
            case 14:
                new DeleteAccountDialog((UserInfoActivity) target).show();
                break;
            case 15:
                VIPObtainActivity activity = (VIPObtainActivity) target;
                activity.highlightSellingItem(R.id.layout_selling_half_year);
                activity.selectedType = 1;
                break;
        }
    }
}
