/*
 * Handles the OK press of the add-plan dialog. It trims the typed name; if the name is empty it
 * marks the field with an error, shows a toast and reopens the dialog. Otherwise it starts an
 * AddPlanTask on a new thread to store the plan.
 */
package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.zenrefen.tomatotimetracker.R;

import toast.ToastUtil;

public class AddPlanClickListener implements DialogInterface.OnClickListener {
    public final HomeFragment fragment;
    public final EditText editText;

    public AddPlanClickListener(HomeFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Trimming means a name of only spaces counts as empty: "  " becomes "" and takes the
        // error branch.
        String name = editText.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            editText.setError(fragment.getString(R.string.plan_name_cannot_empty));
            ToastUtil.show(fragment.getString(R.string.plan_name_cannot_empty));
            fragment.addPlanDialog.show();
            // The press dismisses the dialog after this handler returns, so it is shown again then.
            editText.post(() -> fragment.addPlanDialog.show());
        } else {
            new Thread(new AddPlanTask(this, name)).start();
        }
    }
}
