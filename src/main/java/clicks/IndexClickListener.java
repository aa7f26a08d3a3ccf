package clicks;

import android.view.View;

import toast.ToastUtil;

/** Click actions named by case number. 1: the account screen's phone row (binding is not offered). */
public class IndexClickListener implements View.OnClickListener {
    public final int caseNo;

    public IndexClickListener(int caseNo) {
        this.caseNo = caseNo;
    }

    @Override
    public void onClick(View v) {
        switch (caseNo) {
            case 1:
                ToastUtil.show("暂不支持绑定手机号");
                break;
        }
    }
}
