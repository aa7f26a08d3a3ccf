/*
 * Builds a title-less dialog on a transparent window that lists which of two preference-backed
 * features are on, then hands taps on its action text to a shared click listener.
 */
package com.zenrefen.tomatotimetracker.ui.dialogs.accessibility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.DialogClickListener;

import util.PreferencesHelper;

public class AccessibilityDialog extends Dialog {

    public AccessibilityDialog(Context context) {
        super(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        setContentView(R.layout.dialog_accessibility);

        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        TextView textView = findViewById(R.id.text_info);
        // Each key defaults to false when absent; with neither set the text keeps only its layout
        // content, and the newline after the first entry keeps the second entry on its own line.
        if (PreferencesHelper.preferences.getBoolean("enable_app_visible_time", false)) {
            textView.append("√ 应用时长悬浮可视\n");
        }
        if (PreferencesHelper.preferences.getBoolean("enable_app_interception", false)) {
            textView.append("√ 应用拦截提示");
        }

        findViewById(R.id.text_go).setOnClickListener(new DialogClickListener(12, this));
    }

}
