/*
 * Shows a static recommendation screen: it sets the layout in immersive mode, pads the main layout
 * below a translucent status bar, installs the toolbar and records an analytics event on creation.
 * The toolbar home button finishes it.
 */
package com.zenrefen.tomatotimetracker.ui.activities.settingsactivity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.umeng.analytics.MobclickAgent;
import com.zenrefen.tomatotimetracker.BaseActivity;
import com.zenrefen.tomatotimetracker.R;

import utils.ImmersiveHelper;

public class VIPActivityUserRecommendActivity extends BaseActivity {

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersiveHelper helper = ImmersiveHelper.with(this);
        helper.immersive = true;
        helper.setContentView(R.layout.activity_vip_activity_user_recommend);

        // 沉浸式状态栏
        ImmersiveHelper.StatusBarConfig config = helper.apply();
        View layout_main = findViewById(R.id.layout_main);
        layout_main.setPadding(layout_main.getPaddingLeft(),
                config.translucentStatusBar ? ImmersiveHelper.getStatusBarHeight(this) : 0,
                layout_main.getPaddingRight(),
                0);
        Toolbar toolbar = findViewById(R.id.toolbar);
        v(toolbar);
        t().m(true);

        // Logged in onCreate, so the event counts each creation of the screen, including
        // recreation after a configuration change, but not each return to the foreground.
        MobclickAgent.onEvent(this,"user_recommend_plan");
    }
}
