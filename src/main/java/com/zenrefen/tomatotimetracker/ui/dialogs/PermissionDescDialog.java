/*
 * Wraps an AlertDialog.Builder; setGrantListener passes the grant label and a GrantClickListener
 * holding the callback to the builder.
 */
package com.zenrefen.tomatotimetracker.ui.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class PermissionDescDialog {

    public final AlertDialog.Builder builder;

    public PermissionDescDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public final void setGrantListener(OnGrantListener onGrantListener) {
        builder.f(
                "授予",
                new GrantClickListener(onGrantListener)
        );
    }

    public interface OnGrantListener {
        void onGranted();
    }

}
