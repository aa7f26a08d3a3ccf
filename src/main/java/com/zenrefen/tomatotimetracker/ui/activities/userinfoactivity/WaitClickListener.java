/*
 * Handles clicks only by showing a "请稍等" toast. DeleteAccountDialog sets it while its countdown
 * runs.
 */
package com.zenrefen.tomatotimetracker.ui.activities.userinfoactivity;

import toast.ToastUtil;

import android.view.View;

public final class WaitClickListener implements View.OnClickListener {

    public WaitClickListener() {

    }

    @Override
    public void onClick(View v) {
        ToastUtil.show("请稍等");
    }
}
