package com.zenrefen.tomatotimetracker.ui;

import android.view.View;

import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.WindowAccessibilityService;

/**
 * Click actions named by case number. 15: a tap on the lock overlay's clock refreshes it at once.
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
            case 15:
                new WindowRefreshTask((WindowAccessibilityService) target, false, 1).run();
                break;
        }
    }
}
