/*
 * Shows a dialog that back presses and outside taps cannot dismiss, with only an update button,
 * which passes this activity to UpdateUtil.startUpdate.
 */
package com.zenrefen.tomatotimetracker;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.update.UpdateUtil;

public class OlderVersionNeedUpdateActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_older_version_need_update);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button is the only way to close the dialog; pressing it runs the update
        // call, but nothing here finishes the activity.
        builder
                .setTitle("新版本")
                .setMessage("请更新您的软件")
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateUtil.startUpdate(OlderVersionNeedUpdateActivity.this);
                    }
                })
                .show();
    }

}
