/*
 * Builds the export dialog once storage permission is granted. The dialog layout is inflated into
 * a back-key-aware frame and added straight to the WindowManager as a full-screen sub-panel. The
 * overlay and WindowManager are kept on the fragment so the back key, the cancel view and
 * ExportSuccessRunnable can remove the overlay later. The range is reset to today, the date and
 * range views get listeners that edit fragment.startTime and fragment.endTime, and OK hands off to
 * ExportClickListener.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.base.PermissionActivity;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.timelinefragment.FrameLayoutOfReceiveBackKeyEvent;

import time.DateUtil;

public final class ExportPermissionCallback implements PermissionActivity.PermissionCallback {
    public final SettingsActivity.SettingsFragment fragment;

    public ExportPermissionCallback(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGranted() {
        fragment.exportOverlay = new FrameLayoutOfReceiveBackKeyEvent(fragment.getActivity());
        View dialogView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.dialog_export_excel, null);
        fragment.exportOverlay.addView(dialogView);

        // The back key is consumed and closes the overlay. The listener reads
        // fragment.windowManager only when the key arrives, and by then the field is assigned
        // below.
        fragment.exportOverlay.setOnBackKeyListener(new FrameLayoutOfReceiveBackKeyEvent.BackKeyListener() {
            @Override
            public boolean consumeBackKey() {
                fragment.windowManager.removeView(fragment.exportOverlay);
                return true;
            }
        });

        // The fragment's field is used here and by every later removeView call on the overlay.
        fragment.windowManager = (WindowManager) fragment.getActivity().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = fragment.getContext().getPackageName();
        // Full width and height with a translucent format, so the frame covers the screen and
        // whatever the inflated layout leaves undrawn stays see-through.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        layoutParams.gravity = Gravity.TOP;
        fragment.windowManager.addView(fragment.exportOverlay, layoutParams);

        // Each time the dialog opens, the range starts as today's full day, while rangeIndex keeps
        // the last preset choice.
        fragment.startTime = DateUtil.startOfDay(System.currentTimeMillis());
        fragment.endTime = DateUtil.endOfDay(System.currentTimeMillis());

        TextView textViewStartDate = dialogView.findViewById(R.id.text_start_time);
        TextView textViewEndDate = dialogView.findViewById(R.id.text_end_time);
        TextView textViewTotalDays = dialogView.findViewById(R.id.text_total_days);

        textViewStartDate.setText("起始日期：" + DateUtil.formatDate(fragment.startTime));
        textViewEndDate.setText("终止日期：" + DateUtil.formatDate(fragment.endTime));

        // All three listeners share the total-days view: the date confirm listeners write a day
        // count into it and the preset dialog writes a label.
        textViewStartDate.setOnClickListener(new StartDateClickListener(this, textViewStartDate, textViewTotalDays));
        textViewEndDate.setOnClickListener(new EndDateClickListener(this, textViewEndDate, textViewTotalDays));

        textViewTotalDays.setOnClickListener(new DateRangeClickListener(this, textViewStartDate, textViewEndDate, textViewTotalDays));

        TextView textViewCancel = dialogView.findViewById(R.id.text_cancel);
        TextView textViewOk = dialogView.findViewById(R.id.text_ok);

        // Cancel only removes the overlay; startTime and endTime keep their values until the
        // dialog is built again.
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.windowManager.removeView(fragment.exportOverlay);
            }
        });

        textViewOk.setOnClickListener(new ExportClickListener(this));
    }

    /**
     * A refused permission leaves the screen unchanged.
     */
    @Override
    public void onDenied() {

    }
}
