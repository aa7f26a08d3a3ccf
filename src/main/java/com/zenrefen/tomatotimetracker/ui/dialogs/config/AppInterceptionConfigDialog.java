/*
 * Dialog with one switch that mirrors the stored reset_app_interception flag; toggling the switch
 * is handled by an interception switch listener.
 */
package com.zenrefen.tomatotimetracker.ui.dialogs.config;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.bitvale.switcher.SwitcherX;
import com.zenrefen.tomatotimetracker.R;

import settings.InterceptionSwitchListener;

import util.PreferencesHelper;

public class AppInterceptionConfigDialog extends Dialog {

    public AppInterceptionConfigDialog(Context context) {
        super(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        setContentView(R.layout.dialog_app_interception_config);

        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        //开关是否重置
        SwitcherX switcher = findViewById(R.id.switcher);
        // The stored value, false when missing, is applied before the listener is attached, so
        // restoring the initial state does not reach the listener as a user change.
        switcher.setChecked(PreferencesHelper.preferences.getBoolean("reset_app_interception", false), false);
        switcher.setOnCheckedChangeListener(new InterceptionSwitchListener());
    }

}
