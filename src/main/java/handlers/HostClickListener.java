package handlers;

import android.content.Intent;
import android.view.View;

import com.zenrefen.tomatotimetracker.ui.managelogindevicesactivity.ManageLoginDevicesActivity;
import com.zenrefen.tomatotimetracker.ui.userinfoactivity.UserInfoActivity;

/** Click actions named by case number. 17: the account screen opens its login devices. */
public class HostClickListener implements View.OnClickListener {
    public final int caseNo;
    public final Object target;

    public HostClickListener(int caseNo, Object target) {
        this.caseNo = caseNo;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (caseNo) {
            case 17:
                UserInfoActivity activity = (UserInfoActivity) target;
                activity.startActivity(new Intent(activity, ManageLoginDevicesActivity.class));
                break;
        }
    }
}
