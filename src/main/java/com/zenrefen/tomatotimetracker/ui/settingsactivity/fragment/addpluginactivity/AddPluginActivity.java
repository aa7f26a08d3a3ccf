/*
 * Hosts one plugin-creation fragment chosen by the int extra "type": 0 for time, 1 for location, 2
 * for app and 3 for sleep, each with a matching toolbar title. Any other or missing value (read as
 * -1) shows the layout with no fragment and the default title. Status-bar padding and the up arrow
 * are set up the same way as in AddLockTimeActivity.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.addpluginactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;
import com.zenrefen.tomatotimetracker.R;

import plugin.AppPluginFragment;
import plugin.LocationPluginFragment;
import plugin.SleepPluginFragment;
import plugin.TimePluginFragment;

import statusbar.StatusBarHelper;

public class AddPluginActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper helper = new StatusBarHelper(this);
        helper.immersive = true;
        helper.setLayout(R.layout.activity_add_pugin);
        StatusBarHelper.Result result = helper.apply();
        View view = findViewById(R.id.layout_main);
        view.setPadding(view.getPaddingLeft(), result.applied ? StatusBarHelper.getStatusBarHeight(this) : 0, view.getPaddingRight(), 0);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        int type = intent.getIntExtra("type", -1);
        Fragment f = null;
        if (type == 0) {
            getSupportActionBar().setTitle("添加时间插件");
            f = new TimePluginFragment();
        } else if (type == 1) {
            getSupportActionBar().setTitle("添加地理插件");
            f = new LocationPluginFragment();
        } else if (type == 2) {
            getSupportActionBar().setTitle("添加应用插件");
            f = new AppPluginFragment();
        } else if (type == 3) {
            getSupportActionBar().setTitle("添加睡觉插件");
            f = new SleepPluginFragment();
        }
        if (f != null) {
            // replace removes whatever already sits in layout_fragment, so a repeated onCreate
            // leaves one fragment rather than two.
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, f).commit();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The up arrow closes the screen; other items go to the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
