/*
 * Login screen that takes an id and a password. onCreate sets up the immersive layout and the
 * toolbar, and fills the id field with the stored user id when there is one. It then hands both
 * fields to a LoginClickListener on the login text. The toolbar's home item closes the screen.
 */
package com.zenrefen.tomatotimetracker.ui.activities.idloginactivity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenrefen.tomatotimetracker.BaseActivity;
import com.zenrefen.tomatotimetracker.R;

import helper.ImmersiveHelper;
import helper.PreferencesHelper;
import login.LoginClickListener;

public class IDLoginActivity extends BaseActivity {

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersiveHelper immersiveHelper = ImmersiveHelper.of(this);
        immersiveHelper.immersive = true;
        immersiveHelper.setContentView(R.layout.activity_idlogin);
        ImmersiveHelper.StatusBarConfig statusBarConfig = immersiveHelper.apply();

        View view = findViewById(R.id.layout_main);
        // Content is pushed below the status bar only when the bar is translucent; bottom padding
        // is always set to 0.
        int paddingTop = statusBarConfig.translucent ? ImmersiveHelper.getStatusBarHeight(this) : 0;
        view.setPadding(
            view.getPaddingLeft(),
            paddingTop,
            view.getPaddingRight(),
            0
        );

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().m(true);

        EditText idEdit = findViewById(R.id.edit_id);
        EditText passwordEdit = findViewById(R.id.edit_password);
        TextView loginText = findViewById(R.id.text_login);

        //设置id
        long id = PreferencesHelper.getUserId();
        // -1 means no stored id, so the field stays empty.
        if (id != -1) {
            idEdit.setText(String.valueOf(id));
        }

        loginText.setOnClickListener(
                new LoginClickListener(
                    this,
                    idEdit,
                    passwordEdit));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home; it closes the screen without logging
        // in.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
