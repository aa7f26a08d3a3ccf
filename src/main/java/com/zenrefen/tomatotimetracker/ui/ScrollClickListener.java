/*
 * Handles a click by case number. Only case 7 does anything: it scrolls the VIP screen's
 * NestedScrollView, passed in as extra, to the pay section. Any other case does nothing.
 */
package com.zenrefen.tomatotimetracker.ui;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.zenrefen.tomatotimetracker.ui.vipobtain.VIPObtainActivity;

/** Click actions by case number. 7: the VIP screen's buy button scrolls to the pay section. */
public class ScrollClickListener implements View.OnClickListener {
    public final Object target;
    public final int caseNo;
    public final Object extra;

    public ScrollClickListener(Object target, int caseNo, Object extra) {
        this.target = target;
        this.caseNo = caseNo;
        this.extra = extra;
    }

    @Override
    public void onClick(View v) {
        switch (caseNo) {
            case 7:
                VIPObtainActivity activity = (VIPObtainActivity) target;
                ((NestedScrollView) extra).smoothScrollTo(0, activity.payLayout.getTop());
                break;
        }
    }
}
