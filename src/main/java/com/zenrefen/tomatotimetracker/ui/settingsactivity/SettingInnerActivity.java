/*
 * Shows a single settings page inside a toolbar screen, chosen by the integer "type" extra that
 * SettingsActivity2.openSettingInner puts on the intent. onCreate lays out the content around the
 * system bars and sets up the toolbar. It then maps the type to a toolbar title and a fragment,
 * which is committed into layout_fragment. The chosen fragment is kept in currentFragment so that
 * onBackPressed can hand the back key to it. The toolbar's up arrow simply finishes the activity.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.AboutUsFragment;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.AutoRecordPluginFragment;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.FeedbackGroupFragment;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.LocalBackupFragment;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.LockTimeHelper;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.PermissionFragment;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.PlanExecutingConfigFragment;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.PlanTopFragment;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.VipActivityFragment;

import app.base.BaseActivity;
import settings.BackPressHandler;
import utils.WindowInsetsHelper;

public class SettingInnerActivity extends BaseActivity {
    /**
     * Stays null when the type extra is absent (read as -1) or outside 0–8; then no fragment is
     * committed and the back key falls through to the default behaviour.
     */
    public Fragment currentFragment = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The findViewById calls below need a content view, and here it is set only through
        // setContentLayout, so these steps must come before any lookup.
        WindowInsetsHelper insetsHelper = new WindowInsetsHelper(this);
        insetsHelper.padTopBar = true;
        insetsHelper.setContentLayout(R.layout.activity_setting_inner);
        WindowInsetsHelper.InsetsConfig insetsConfig = insetsHelper.build();

        View linearLayout_main = findViewById(R.id.layout_main);
        // Top padding is the status bar height only when the built config keeps padTopBar,
        // otherwise 0. Left and right padding are kept and the bottom is forced to 0, since the
        // bottom inset is handled by the scroll view's margin.
        linearLayout_main.setPadding(
                linearLayout_main.getPaddingLeft(),
                insetsConfig.padTopBar ? WindowInsetsHelper.getStatusBarHeight(this) : 0,
                linearLayout_main.getPaddingRight(),
                0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because the toolbar was installed on the
        // previous line.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NestedScrollView nestedScrollView = findViewById(R.id.nested_scroll_view);
        // Height 0 with weight 1 makes the scroll view take all space left in its LinearLayout
        // parent. The bottom margin equal to the navigation bar height keeps the last rows above
        // that bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        layoutParams.bottomMargin = WindowInsetsHelper.getNavigationBarHeight(this);
        WindowInsetsHelper.getNavigationBarHeight(this);
        nestedScrollView.setLayoutParams(layoutParams);

        // Example: type 3 gives the title "计划执行期间（默认）" and a PlanExecutingConfigFragment; type 9
        // or a missing extra leaves the title and the fragment slot untouched.
        int type = getIntent().getIntExtra("type", -1);
        if (type == 0) {
            getSupportActionBar().setTitle("本地备份");
            currentFragment = new LocalBackupFragment();
        } else if (type == 1) {
            getSupportActionBar().setTitle("软件流畅计时所需的权限");
            currentFragment = new PermissionFragment();
        } else if (type == 2) {
            getSupportActionBar().setTitle("首页计划置顶排序");
            currentFragment = new PlanTopFragment();
        } else if (type == 3) {
            getSupportActionBar().setTitle("计划执行期间（默认）");
            currentFragment = new PlanExecutingConfigFragment();
        } else if (type == 4) {
            getSupportActionBar().setTitle("加入反馈群");
            currentFragment = new FeedbackGroupFragment();
        } else if (type == 5) {
            getSupportActionBar().setTitle("关于我们");
            currentFragment = new AboutUsFragment();
        } else if (type==6){
            getSupportActionBar().setTitle("自动记录时间插件");
            currentFragment = new AutoRecordPluginFragment();
        } else if (type == 7) {
            getSupportActionBar().setTitle("定时锁机（本地）");
            currentFragment = new LockTimeHelper();
        } else if (type == 8) {
            getSupportActionBar().setTitle("会员活动");
            currentFragment = new VipActivityFragment();
        }

        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, currentFragment).commit();
        }
    }

    // 如果fragment实现了接口，则执行接口方法，否则执行super
    @Override
    public final void onBackPressed() {
        // When the fragment handles back, super is not called, so the activity stays open unless
        // handleBack itself closes it.
        if (currentFragment != null && currentFragment instanceof BackPressHandler) {
            BackPressHandler backHandledFragment = (BackPressHandler) currentFragment;
            backHandledFragment.handleBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; returning true marks the item as
        // consumed.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
