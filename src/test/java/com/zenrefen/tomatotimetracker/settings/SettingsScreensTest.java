/*
 * Robolectric tests that drive the settings screens and check where each action ends up. The
 * screens covered are the preference fragment inside SettingsActivity, the row list of
 * SettingsActivity2, the SettingInnerActivity pages those rows open, and the ChooseAppActivity app
 * picker. Every test builds its activities anew and checks the result through PreferenceStore
 * values, the latest toast, the started-activity queues or a result intent. setUp deletes the
 * backup file before each test, so the local-backup row has no backup file left over from an
 * earlier run.
 */
package com.zenrefen.tomatotimetracker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;
import org.robolectric.RuntimeEnvironment;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingInnerActivity;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingItemLayout;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingsActivity;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingsActivity2;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.VIPActivityUserRecommendActivity;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.addpluginactivity.ChooseAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import app.util.BackupUtil;
import app.util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * The Robolectric application object; its shadow also gives access to the package manager and
     * to activities started through the application.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Removes any file at the backup path, so the "未备份" status asserted in
        // settingsListRowsOpenTheirPages does not depend on test order.
        new java.io.File(BackupUtil.backupPath).delete();
    }

    /**
     * Builds SettingsActivity through create, start and resume, then returns the fragment held in
     * the R.id.settings container. Each call makes a new activity, so tests never share fragment
     * state.
     */
    private SettingsActivity.SettingsFragment settingsFragment() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    @Test
    public void preferenceSwitchesAreReadByTheirUsers() {
        SettingsActivity.SettingsFragment fragment = settingsFragment();
        SwitchPreferenceCompat ticking = fragment.findPreference("play_ticking_hint");
        // performClick on a two-state preference flips its checked value and persists it. The
        // assertion expects this single click to leave ticking disabled in PreferenceStore.
        ticking.performClick();
        assertFalse(PreferenceStore.isTickingEnabled());

        SeekBarPreference rest = fragment.findPreference("rest_time_count");
        // callChangeListener only runs the change listener and does not store 45. The test
        // therefore checks the listener's side effects: the ticking switch's title is rebuilt from
        // 45, and the static restTimeChanged flag is raised.
        rest.callChangeListener(45);
        assertEquals("每45分钟休息提示", ticking.getTitle().toString());
        assertTrue(SettingsActivity.State.restTimeChanged);

        fragment.findPreference("timing_notification").performClick();
        // The read uses false as its default, so the test passes only if the click really wrote
        // true under this key.
        assertTrue(PreferenceStore.defaultPrefs.getBoolean("timing_notification", false));
    }

    @Test
    public void statusRowsShowAccountStateAndNoClickGrantsAPurchase() {
        SettingsActivity.SettingsFragment fragment = settingsFragment();
        assertEquals("未登录，无法同步", fragment.findPreference("server_backup_status").getTitle().toString());
        assertEquals("登录/注册", fragment.findPreference("account").getTitle().toString());
        assertEquals("未开启", fragment.findPreference("uninstall").getSummary().toString());
        // onPreferenceTreeClick is called directly, as the framework would call it. The flag read
        // after it uses false as its default, so a missing key also counts as not granted.
        fragment.onPreferenceTreeClick(fragment.findPreference("alipay_juanzheng"));
        assertFalse(PreferenceStore.tomatoPrefs.getBoolean("donajslkdfjalk", false));
    }

    @Test
    public void greetingCanBeAnyOfTheThree() {
        SettingsActivity.SettingsFragment fragment = settingsFragment();
        Set<String> seen = new HashSet<>();
        // Keeps clicking until three different toast texts have appeared or 200 clicks are used
        // up. The assertion then requires only that this one greeting showed up at least once.
        for (int i = 0; i < 200 && seen.size() < 3; i++) {
            fragment.onPreferenceTreeClick(fragment.findPreference("use"));
            seen.add(ShadowToast.getTextOfLatestToast());
        }
        assertTrue(seen.contains("嗨"));
    }

    @Test
    public void backupSuccessBroadcastReachesTheSettingsScreen() {
        // The fragment must exist and be resumed so that something is listening when the broadcast
        // is sent.
        settingsFragment();
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(new Intent("com.zenrefen.backup.successful").setPackage(app.getPackageName()));
        // Delivery is posted to the main looper, so the looper is drained before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("备份成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsListRowsOpenTheirPages() {
        SettingsActivity2 activity = Robolectric.buildActivity(SettingsActivity2.class).setup().get();
        assertEquals("未备份", ((SettingItemLayout) activity.findViewById(R.id.view_item_local_backup)).mTvStatus.getText().toString());
        // Each pair gives a row's view id and the "type" extra that its click must put on the
        // SettingInnerActivity intent.
        int[][] rows = {{R.id.view_item_local_backup, 0}, {R.id.view_item_permission, 1}, {R.id.view_item_plan_top, 2},
                {R.id.view_item_plan_executing_config, 3}, {R.id.view_item_feedback_connect_group, 4}, {R.id.view_item_about_us, 5},
                {R.id.view_item_plugin, 6}, {R.id.view_item_time_lock, 7}, {R.id.view_item_vip_activity, 8}};
        for (int[] row : rows) {
            activity.findViewById(row[0]).performClick();
            // getNextStartedActivity removes the intent from the queue, so each pass through the
            // loop sees only the intent started by its own click.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(SettingInnerActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(row[1], intent.getIntExtra("type", -1));
            // The same intent then launches the inner page, which checks that every type from 0 to
            // 8 can be created and resumed.
            Robolectric.buildActivity(SettingInnerActivity.class, intent).setup();
        }
        SettingInnerActivity vip = Robolectric.buildActivity(SettingInnerActivity.class,
                new Intent().putExtra("type", 8)).setup().get();
        // Page type 8 holds a row that opens VIPActivityUserRecommendActivity, and that activity
        // is also set up from the recorded intent.
        vip.findViewById(R.id.view_item_user_recommend).performClick();
        Intent recommend = shadowOf(vip).getNextStartedActivity();
        assertEquals(VIPActivityUserRecommendActivity.class.getName(), recommend.getComponent().getClassName());
        Robolectric.buildActivity(VIPActivityUserRecommendActivity.class, recommend).setup();
        activity.findViewById(R.id.view_item_good_reputation).performClick();
        // The good-reputation row starts its activity through the application context, so the
        // intent is read from the application's queue. Its data is a store-details URI built from
        // this app's package name.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageSwitchesWriteTheKeysTheirReadersUse() {
        SettingInnerActivity top = Robolectric.buildActivity(SettingInnerActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        top.findViewById(R.id.view_item_sort_deadline).performClick();
        // The read defaults to true, so the test passes only if the page's switch stored false.
        assertFalse(PreferenceStore.defaultPrefs.getBoolean("sort_deadline", true));

        SettingInnerActivity executing = Robolectric.buildActivity(SettingInnerActivity.class,
                new Intent().putExtra("type", 3)).setup().get();
        executing.findViewById(R.id.view_item_keep_screen_on).performClick();
        assertTrue(PreferenceStore.isKeepScreenOn());
    }

    /**
     * Registers two fake launcher apps, opens the plugin page, then checks that the picker lists
     * them, filters them by search text and returns the picked package.
     */
    @Test
    public void chooseAppListsLauncherAppsFiltersAndReturnsThePick() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String name : new String[]{"Alpha", "Beta"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.example." + name.toLowerCase();
            info.activityInfo.name = "Main";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
            // nonLocalizedLabel gives each fake app a label without needing resources, so the
            // picker can show and filter "Alpha" and "Beta".
            info.activityInfo.applicationInfo.nonLocalizedLabel = name;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        }
        SettingInnerActivity host = Robolectric.buildActivity(SettingInnerActivity.class,
                new Intent().putExtra("type", 6)).setup().get();
        host.findViewById(R.id.view_item_app_plugin).performClick();
        Intent addPlugin = shadowOf(host).getNextStartedActivity();
        // The plugin row on page 6 starts its next screen with type 2.
        assertEquals(2, addPlugin.getIntExtra("type", -1));

        ChooseAppActivity choose = Robolectric.buildActivity(ChooseAppActivity.class).setup().get();
        RecyclerView list = choose.findViewById(R.id.recycler_view_app_list);
        // The app list fills in asynchronously. The loop polls up to 100 times at 20 ms each,
        // idling the main looper, until both apps appear.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());
        SearchView search = (SearchView) ((Toolbar) choose.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        // "Be" matches only Beta, so the list is expected to shrink to one item.
        search.setQuery("Be", false);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        // The RecyclerView has no child views until it is measured and laid out, and getChildAt(0)
        // would be null before that.
        list.measure(0, 0);
        list.layout(0, 0, 100, 1000);
        list.getChildAt(0).performClick();
        assertEquals("com.example.beta", shadowOf(choose).getResultIntent().getStringExtra("packageName"));
    }
}
