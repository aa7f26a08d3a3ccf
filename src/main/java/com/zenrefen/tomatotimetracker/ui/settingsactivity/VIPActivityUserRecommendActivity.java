/*
 * Shows a fixed layout under a toolbar, laid out around the status bar like the other settings
 * screens. Each creation also records a "user_recommend_plan" event through the Umeng analytics
 * agent. The up arrow finishes the screen.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.umeng.analytics.MobclickAgent;
import com.zenrefen.tomatotimetracker.R;

import app.base.BaseActivity;

import utils.WindowInsetsHelper;

public class VIPActivityUserRecommendActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowInsetsHelper insetsHelper = new WindowInsetsHelper(this);
        insetsHelper.padTopBar = true;
        insetsHelper.setContentLayout(R.layout.activity_vip_activity_user_recommend);
        WindowInsetsHelper.InsetsConfig insetsConfig = insetsHelper.build();

        View linearLayout_main = findViewById(R.id.layout_main);
        // Top padding is the status bar height only when the built config keeps padTopBar, and the
        // bottom padding is forced to 0.
        linearLayout_main.setPadding(
                linearLayout_main.getPaddingLeft(),
                insetsConfig.padTopBar ? WindowInsetsHelper.getStatusBarHeight(this) : 0,
                linearLayout_main.getPaddingRight(),
                0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Being in onCreate, the event is recorded every time the activity is created, including
        // when the system recreates it.
        MobclickAgent.onEvent(this, "user_recommend_plan");
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled above; returning true consumes the selection
        // after finishing.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
