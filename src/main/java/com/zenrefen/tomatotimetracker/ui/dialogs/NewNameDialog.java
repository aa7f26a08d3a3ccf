/*
 * Shows a title-less dialog that cannot be cancelled and has a transparent window background. It
 * announces a new app name, colours two ranges of the message green, and wires the two download
 * text views and the close image to click listeners built with this dialog.
 */
package com.zenrefen.tomatotimetracker.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.widget.TextView;

import com.zenrefen.tomatotimetracker.DeviceManageListener;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.TaggedClickListener;

import clicklisteners.CloseClickListener;

public class NewNameDialog extends Dialog {

    public static final int DEFAULT_FLAG = 0;

    public TextView contentText;

    public NewNameDialog(Context context) {
        super(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置dialog形状
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not dismiss it.
        setCancelable(false);
        setContentView(R.layout.dialog_new_name);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        contentText = findViewById(R.id.text_content);
        String content = "用户您好，我们已全面启用新的名字“为之时间”，为之时间的寓意是为了您想做的事情花费时间，我们希望帮助用户更好的感知和掌控时间，取得想要的结果。现有时间记录软件及名字将逐步弃用，为了得到更好更及时的服务烦请使用为之时间！";
        SpannableString spannableString = new SpannableString(content);
        int greenColor = Color.parseColor("#00B031");
        // Offsets are character indices into content, end exclusive; 17 to 21 and 28 to 39 are
        // coloured green, so changing the text means moving these numbers.
        spannableString.setSpan(new ForegroundColorSpan(greenColor), 17, 21, 0);
        spannableString.setSpan(new ForegroundColorSpan(greenColor), 28, 39, 0);
        contentText.setText(spannableString);
        // Needed so any clickable spans in the text respond to taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        TextView appMarketText = findViewById(R.id.text_app_market);
        TextView directWebDownloadText = findViewById(R.id.text_direct_web_download);
        appMarketText.setOnClickListener(new TaggedClickListener(15, this));
        directWebDownloadText.setOnClickListener(new DeviceManageListener(18, this));
        findViewById(R.id.image_close).setOnClickListener(new CloseClickListener(20, this));
    }
}
