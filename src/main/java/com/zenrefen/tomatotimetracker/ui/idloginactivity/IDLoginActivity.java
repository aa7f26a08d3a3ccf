/*
 * Shows the ID-and-password login screen. The layout is installed through StatusBarHelper with a
 * transparent status bar, and the root view is padded to clear the bar when the content is drawn
 * beneath it. The ID field is pre-filled from the stored user ID. The two fields are handed to a
 * LoginClickListener on the login text, and the up arrow closes the screen.
 */
package com.zenrefen.tomatotimetracker.ui.idloginactivity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenrefen.tomatotimetracker.R;

import app.base.BaseActivity;

import util.StatusBarHelper;
import listener.LoginClickListener;

import com.zenrefen.tomatotimetracker.AccountHelper;

public class IDLoginActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.transparentStatusBar = true;
        // The layout is set through the helper instead of setContentView, and the findViewById
        // calls below depend on it being in place.
        statusBarHelper.setContentLayout(R.layout.activity_idlogin);
        StatusBarHelper.Result statusBarConfig = statusBarHelper.apply();

        View rootLayout = findViewById(R.id.layout_main);
        // Top padding is the status bar height only when apply() reports that the content sits
        // under the bar, and zero otherwise. Bottom padding is forced to zero, while left and
        // right keep their layout values.
        rootLayout.setPadding(
                rootLayout.getPaddingLeft(),
                statusBarConfig.underStatusBar ? StatusBarHelper.getStatusBarHeight(this) : 0,
                rootLayout.getPaddingRight(),
                0
        );

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar just installed, so it is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        EditText editIdText = findViewById(R.id.edit_id);
        EditText editPasswordText = findViewById(R.id.edit_password);
        TextView textLogin = findViewById(R.id.text_login);
        long id = AccountHelper.getUserId();
        // -1 means no ID has been saved yet
        if (id != -1L) {
            editIdText.setText(String.valueOf(id));
        }
        // The EditText views themselves are passed, not their text, so the listener can read
        // whatever the user has typed when it runs.
        textLogin.setOnClickListener(new LoginClickListener(this, editIdText, editPasswordText, 0));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes the activity instead of navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
