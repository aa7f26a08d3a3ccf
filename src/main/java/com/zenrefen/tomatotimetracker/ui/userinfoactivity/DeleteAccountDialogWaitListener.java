/*
 * The confirm button's click handler during the delete-account countdown; it only shows a wait
 * toast.
 */
package com.zenrefen.tomatotimetracker.ui.userinfoactivity;

import android.view.View;

import toast.ToastUtil;

public final class DeleteAccountDialogWaitListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        ToastUtil.show("请稍等");
    }
}
