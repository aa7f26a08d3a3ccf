/*
 * Title-less dialog with a transparent background whose email text, set up entirely in the
 * constructor, forwards taps to a device-management listener that holds this dialog.
 */
package com.zenrefen.tomatotimetracker.ui.dialogs.huaweicompensation;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.zenrefen.tomatotimetracker.DeviceManageListener;
import com.zenrefen.tomatotimetracker.R;

public class HuaweiCompensationDialog extends Dialog {

    public final TextView emailView;

    public HuaweiCompensationDialog(Context context){
        super(context);
        // Must run before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        //背景透明
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCancelable(true);//点击其他地方可以关闭
        setContentView(R.layout.dialog_huawei_compensation);

        emailView = findViewById(R.id.text_email);
        emailView.setOnClickListener(new DeviceManageListener(19, this));
    }

}
