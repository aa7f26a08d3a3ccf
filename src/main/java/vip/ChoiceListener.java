/*
 * Handles two VIP-screen taps by case number: one starts login, and the other marks method 2 as
 * the payment method.
 */
package vip;

import android.content.Intent;
import android.view.View;

import com.zenrefen.tomatotimetracker.ui.idloginactivity.IDLoginActivity;
import com.zenrefen.tomatotimetracker.ui.vipobtain.VIPObtainActivity;

/** VIP screen actions by case number. 0: log in before buying; 1: pay with Alipay. */
public class ChoiceListener implements View.OnClickListener {
    public final VIPObtainActivity activity;
    public final int caseNo;

    public ChoiceListener(VIPObtainActivity activity, int caseNo) {
        this.activity = activity;
        this.caseNo = caseNo;
    }

    @Override
    public void onClick(View v) {
        switch (caseNo) {
            case 0:
                activity.startActivity(new Intent(activity, IDLoginActivity.class));
                break;
            case 1:
                // Highlights the choice and stores 2 in payMethod, which ClickListener.pay reads.
                // Any value other than 1 takes the Alipay path there.
                activity.selectPayMethod(2);
                activity.payMethod = 2;
                break;
        }
    }
}
