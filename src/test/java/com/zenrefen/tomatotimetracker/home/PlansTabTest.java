/*
 * Robolectric tests of the plan list on the home tab of MainActivity. They cover ordering rules,
 * card badges, the empty view, quick add, the long-press menu actions, shortcut intents and drag
 * reordering. open() starts the activity, takes HomeFragment from the nav host, waits for its
 * views and lays the RecyclerView out at a fixed size so that view holders exist. reload() pauses
 * and resumes the activity to trigger a new load, and waits until the adapter holds a different
 * list. Plans and records are seeded before open(), and a saved order can be written straight into
 * the file the list reads.
 */
package com.zenrefen.tomatotimetracker.home;

import static com.zenrefen.tomatotimetracker.home.HomeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.database.plan.CompletePlan;
import app.plan.list.PlanAdapter;
import app.plan.list.PlanItem;
import app.plan.list.SortStorage;
import app.tomato.tracker.ui.plan.PlanItemTouchCallback;
import app.util.PreferenceStore;

import com.zenrefen.tomatotimetracker.MainActivity;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.DeleteDialog;
import com.zenrefen.tomatotimetracker.ui.addplanmoreactivity.AddPlanMoreActivity;
import com.zenrefen.tomatotimetracker.ui.archivefragment.ArchiveFragment;
import com.zenrefen.tomatotimetracker.ui.chartactivity.SinglePlanChartActivity;
import com.zenrefen.tomatotimetracker.ui.homeplanfragment.HomeFragment;
import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.WindowTimeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class PlansTabTest {
    /**
     * One day in milliseconds, 86400000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * controller, activity and home are set by open(), and every test calls open() before touching
     * them.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HomeFragment home;

    @Before
    public void setUp() {
        resetDb();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The nav host's only child right after start is the home destination, so index 0 is
        // HomeFragment.
        home = (HomeFragment) host.getChildFragmentManager().getFragments().get(0);
        // emptyView is set once the fragment's view is built, which may come after setup returns.
        waitFor(() -> home.emptyView != null);
        layout();
        // The date gate has already started the update screen.
        while (shadowOf(activity).getNextStartedActivity() != null) ;
    }

    /** Pauses and resumes the screen, which reloads the plans, and waits for the new list. */
    private void reload() {
        // Completion is detected by reference: the wait ends once the adapter holds a different
        // list object. A load that mutated the old list in place would never satisfy it.
        List<PlanItem> old = home.planAdapter.items;
        controller.pause().resume();
        waitFor(() -> home.planAdapter.items != old);
        layout();
    }

    private void layout() {
        RecyclerView r = home.recyclerView;
        // Children are bound only after measure and layout. The 1080 by 20000 px size is tall
        // enough for every card these tests read through findViewHolderForAdapterPosition.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 20000);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (PlanItem item : home.planAdapter.items) names.add(item.plan.getName());
        return names;
    }

    private View card(int position) {
        return home.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View card, int id) {
        TextView view = card.findViewById(id);
        // Returns null for a hidden badge, so assertNull can check that a badge is absent.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private void menu(int position, int itemId) {
        // The long click builds the adapter's popupMenu, and the chosen item is then invoked
        // directly. Idling runs any work the action posts.
        card(position).performLongClick();
        PopupMenu popup = home.planAdapter.popupMenu;
        popup.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void saveOrder(Plan... plans) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (Plan p : plans) ids.add(p.getId());
        // Writes a serialized List of plan ids to the private file main_sort. This is the form the
        // list uses for its saved order, as the ordering test shows.
        ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication().openFileOutput("main_sort", Context.MODE_PRIVATE));
        out.writeObject(ids);
        out.close();
    }

    @Test
    public void showsPlansWithTodayTimeBadgesAndTheSortRules() throws Exception {
        long now = System.currentTimeMillis();
        Plan read = plan("读书", 0, 0, false, 0);
        Plan run = plan("跑步", 1, 25, false, now + 2 * DAY + 3600_000);
        Plan write = plan("写作", 2, 90, true, 0);
        Plan sing = plan("唱歌", 0, 0, false, now + DAY + 3600_000);
        Plan swim = plan("游泳", 0, 0, false, 0);
        record(read, now - 1800_000, now);
        // Only three of the five plans get a saved position, so the remaining two fall back to pid
        // order.
        saveOrder(swim, read, write);
        open();

        // paused first, then by deadline, then the saved order, then the rest by pid
        assertEquals(Arrays.asList("写作", "唱歌", "跑步", "游泳", "读书"), names());
        // 读书 has one record of 1800000 ms ending now, hence 30 minutes and 0 seconds for today. 游泳
        // has none, so its badge is hidden.
        assertEquals("今日已执行30分0秒", text(card(4), R.id.text_recorded_time));
        assertNull(text(card(3), R.id.text_recorded_time));
        assertNotNull(text(card(0), R.id.text_pause));
        // 写作 is type 2 with 90 minutes, shown as a countdown of one hour 30 minutes. 跑步 is type 1
        // and gets the tomato badge.
        assertEquals("倒计时（1小时30分）", text(card(0), R.id.text_inverse_time));
        assertNotNull(text(card(2), R.id.text_tomato));
        assertTrue(text(card(1), R.id.text_deadline).startsWith("请在1天前完成"));
        assertNull(text(card(4), R.id.text_deadline));

        // commit writes synchronously, so the reload below already sees both sort rules turned
        // off. With only the saved order left, 游泳, 读书 and 写作 lead, and 跑步 and 唱歌 follow in pid
        // order.
        PreferenceStore.defaultPrefs.edit().putBoolean("sort_deadline", false).putBoolean("sort_pause", false).commit();
        reload();
        assertEquals(Arrays.asList("游泳", "读书", "写作", "跑步", "唱歌"), names());
    }

    @Test
    public void sortKeepsPausedOrderAndSortsManyDeadlines() {
        long now = System.currentTimeMillis();
        List<Integer> days = new ArrayList<>();
        for (int i = 1; i <= 34; i++) days.add(i);
        // A fixed seed shuffles the creation order reproducibly, so pid order differs from
        // deadline order. The sort must then really compare 34 deadlines.
        Collections.shuffle(days, new Random(7));
        // The two paused plans bracket the others in creation order, and both must still come
        // first in that same order.
        plan("停一", 0, 0, true, 0);
        for (int d : days) plan("计划" + d, 0, 0, false, now + d * DAY);
        plan("停二", 0, 0, true, 0);
        open();

        List<String> expected = new ArrayList<>(Arrays.asList("停一", "停二"));
        for (int i = 1; i <= 34; i++) expected.add("计划" + i);
        assertEquals(expected, names());
    }

    @Test
    public void emptyViewAndDragHelperAreAddedOnce() {
        open();
        ViewGroup parent = (ViewGroup) home.recyclerView.getParent();
        // With no plans the empty view shows and the list is hidden.
        assertEquals(View.VISIBLE, home.emptyView.getVisibility());
        assertEquals(View.GONE, home.recyclerView.getVisibility());
        plan("读书", 0, 0, false, 0);
        reload();
        reload();
        // After two reloads the parent still holds just the list and the empty view, so reloading
        // does not add the empty view again.
        assertEquals(2, parent.getChildCount());
        // the grid spacing and one drag helper
        assertEquals(2, home.recyclerView.getItemDecorationCount());
        assertEquals(View.GONE, home.emptyView.getVisibility());
        assertEquals(View.VISIBLE, home.recyclerView.getVisibility());
    }

    @Test
    public void loadsStillFinishWhenTheScreenIsGoneBeforeThem() {
        Plan old = plan("旧计划", 0, 0, false, 0);
        // An archived plan gives the archive screen exactly one item to load.
        old.setArchive(true);
        off(() -> {
            db().getPlanDao().updatePlan(old);
            return null;
        });
        plan("读书", 0, 0, false, 0);
        open();
        List<PlanItem> before = home.planAdapter.items;
        AppDatabase database = db();
        ArchiveFragment archive;
        // The held locks keep both loads waiting until the activity is destroyed.
        synchronized (AppDatabase.class) {
            synchronized (home) {
                // loadPlans is started while both monitors are held. INSTANCE is cleared until the
                // activity has been destroyed, then restored to the same database before the locks
                // are released. The delayed loads therefore run against the seeded rows only after
                // the screen is gone.
                home.loadPlans();
                AppDatabase.INSTANCE = null;
                activity.getNavController().navigate(R.id.navigation_archive);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                archive = (ArchiveFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
                controller.pause().stop().destroy();
                AppDatabase.INSTANCE = database;
            }
        }
        // Both loads must still deliver after destruction: home gets a new list and the archive
        // shows its one plan.
        waitFor(() -> home.planAdapter.items != before && archive.adapter.getItemCount() == 1);
        assertEquals(Collections.singletonList("读书"), names());
    }

    @Test
    public void quickAddRefusesEmptyAndRepeatedNamesAndAddsANewOne() {
        plan("读书", 0, 0, false, 0);
        open();
        shadowOf(activity).clickMenuItem(R.id.add_plan);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edit_plan);

        // A name of spaces counts as empty. The dialog shows a toast and stays open.
        name.setText("  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("计划名不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("读书");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The duplicate check runs against the database asynchronously, so the toast is awaited.
        // No second row may appear.
        waitFor(() -> "计划名已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals(1, off(() -> db().getPlanDao().getAllPlans()).size());

        name.setText("跑步");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> home.planAdapter.items.size() == 2);
        assertEquals("添加计划 跑步 成功", ShadowToast.getTextOfLatestToast());
        // A plan added from the quick dialog gets type 0.
        assertEquals(0, off(() -> db().getPlanDao().findByName("跑步")).getType());

        shadowOf(activity).clickMenuItem(R.id.add_plan);
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_plan)).setText("游泳");
        // The more-settings button hands the typed name on to the full add screen instead of
        // saving.
        dialog.findViewById(R.id.button_set_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddPlanMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("游泳", more.getStringExtra("name"));
    }

    @Test
    public void tapOpensTheTimingScreenAndMenuOpensChartAndEdit() {
        Plan read = plan("读书", 0, 0, false, 0);
        open();
        card(0).performClick();
        Intent timing = shadowOf(activity).getNextStartedActivity();
        assertEquals(WindowTimeActivity.class.getName(), timing.getComponent().getClassName());
        // A tap on a card opens timing for that plan, passed by pid. Chart and edit instead
        // receive the whole Plan as a serializable extra.
        assertEquals(read.getPid(), timing.getIntExtra("pid", -1));

        menu(0, R.id.chart);
        Intent chart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SinglePlanChartActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals("读书", ((Plan) chart.getSerializableExtra("plan")).getName());

        menu(0, R.id.edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddPlanMoreActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(read.getPid(), ((Plan) edit.getSerializableExtra("plan")).getPid());
    }

    @Test
    public void longPressShowsTheMenuAndStartsNothing() {
        plan("读书", 0, 0, false, 0);
        open();
        View card = card(0);
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling past the long-press timeout lets the long press fire while the finger is still
        // down. The release that follows must then not count as a tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 200));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(home.planAdapter.popupMenu);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void imagePickedWhileEditingIsCopiedSavedAndShownOnTheCard() throws Exception {
        Plan read = plan("读书", 0, 0, false, 0);
        open();
        menu(0, R.id.edit);
        AddPlanMoreActivity edit = Robolectric.buildActivity(AddPlanMoreActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.layout_image).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A 4 by 4 PNG is served as the content behind the picked uri. After saving, the stored
        // image path must hold exactly those bytes.
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        android.net.Uri uri = android.net.Uri.parse("content://gallery/1");
        shadowOf(edit.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(edit).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(edit).clickMenuItem(R.id.save);
        waitFor(edit::isFinishing);

        String path = off(() -> db().getPlanDao().findByPid(read.getPid())).getImagePath();
        assertArrayEquals(png.toByteArray(), java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()));
        reload();
        // After a reload the card shows the picked image.
        PlanAdapter.PlanViewHolder holder = (PlanAdapter.PlanViewHolder) home.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, holder.imageView.getVisibility());
        assertNotNull(holder.imageView.getDrawable());
    }

    @Test
    public void deadlineIsSetFromTheDatePickerAndClearedByItsIcon() {
        Plan read = plan("读书", 0, 0, false, 0);
        open();
        menu(0, R.id.deadline);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker picker = (DatePicker) shadowOf(dialog).getView();
        // DatePicker months are zero-based, so 4 is May, and the saved deadline must fall on 6 May
        // 2030.
        picker.updateDate(2030, 4, 6);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> off(() -> db().getPlanDao().findByPid(read.getPid())).getDeadlineTime() > 0);
        java.util.Calendar due = java.util.Calendar.getInstance();
        due.setTimeInMillis(off(() -> db().getPlanDao().findByPid(read.getPid())).getDeadlineTime());
        assertEquals(2030, due.get(java.util.Calendar.YEAR));
        assertEquals(6, due.get(java.util.Calendar.DAY_OF_MONTH));
        layout();
        assertTrue(text(card(0), R.id.text_deadline).startsWith("请在"));

        PlanAdapter.PlanViewHolder holder = (PlanAdapter.PlanViewHolder) home.recyclerView.findViewHolderForAdapterPosition(0);
        TextView deadline = holder.deadlineText;
        // The touch lands 2 px inside the right edge of the deadline text, where its clear icon
        // sits. A tap there opens the delete dialog instead of editing the date.
        float x = deadline.getWidth() - 2, y = deadline.getHeight() / 2f;
        deadline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        deadline.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        DeleteDialog deleteDialog = home.planAdapter.deleteDialog;
        deleteDialog.findViewById(R.id.text_delete).performClick();
        // Confirming clears the deadline to 0, which hides the badge after relayout.
        waitFor(() -> off(() -> db().getPlanDao().findByPid(read.getPid())).getDeadlineTime() == 0);
        layout();
        assertNull(text(card(0), R.id.text_deadline));
    }

    @Test
    public void archiveRefusesPausedPlansAndArchivesOthers() {
        plan("写作", 0, 0, true, 0);
        Plan read = plan("读书", 0, 0, false, 0);
        open();
        // The paused plan sorts first at position 0, so archiving it is refused with a toast and
        // nothing is archived.
        menu(0, R.id.archive);
        assertEquals("计划暂停中，请先处理暂停的计划", ShadowToast.getTextOfLatestToast());
        assertEquals(0, off(() -> db().getPlanDao().getArchivedPlans()).size());

        // 读书 at position 1 is archived, leaving only 写作 in the list, and an archive snackbar
        // appears.
        menu(1, R.id.archive);
        assertEquals(Collections.singletonList("写作"), names());
        List<Plan> archived = off(() -> db().getPlanDao().getArchivedPlans());
        assertEquals(read.getPid(), archived.get(0).getPid());
        ViewGroup snackbar = activity.findViewById(R.id.snackbar_container);
        assertEquals(1, snackbar.getChildCount());
    }

    @Test
    public void deleteShowsTheRecordedTimeAndRemovesThePlanWithItsRecords() {
        long now = System.currentTimeMillis();
        Plan read = plan("读书", 0, 0, false, 0);
        Plan run = plan("跑步", 0, 0, false, 0);
        record(read, now - 5 * DAY, now - 5 * DAY + 7200_000);
        record(read, now - 3600_000, now - 1800_000);
        record(run, now - 3600_000, now - 1800_000);
        open();
        menu(0, R.id.delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView hours = shadowOf(dialog).getView().findViewById(R.id.text_plan_hours);
        // 读书 has 7200000 ms five days ago plus 1800000 ms today. The dialog total of 2 hours 30
        // minutes therefore counts every record, not just today's.
        waitFor(() -> hours.getText().toString().contains("2小时30分"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> home.planAdapter.items.size() == 1);
        assertNull(off(() -> db().getPlanDao().findByPid(read.getPid())));
        assertEquals(0, off(() -> db().getRecordDao().getAllCompletePlansByPid(read.getPid())).size());
        // Only the deleted plan's records go; 跑步 keeps its one record.
        assertEquals(1, off(() -> db().getRecordDao().getAllCompletePlansByPid(run.getPid())).size());
    }

    @Test
    public void combineMovesTheRecordsIntoTheChosenPlan() {
        long now = System.currentTimeMillis();
        Plan read = plan("读书", 0, 0, false, 0);
        plan("跑步", 0, 0, false, 0);
        Plan swim = plan("游泳", 0, 0, false, 0);
        record(read, now - 3600_000, now - 1800_000);
        record(read, now - 1700_000, now - 1000_000);
        open();
        menu(0, R.id.combine);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The choice list leaves out the source plan and keeps the others in list order. Item 1 is
        // therefore 游泳.
        assertEquals(Arrays.asList("跑步", "游泳"), Arrays.asList(shadowOf(dialog).getItems()).stream().map(CharSequence::toString).collect(java.util.stream.Collectors.toList()));
        shadowOf(dialog).clickOnItem(1);
        waitFor(() -> home.planAdapter.items.size() == 2);
        assertNull(off(() -> db().getPlanDao().findByPid(read.getPid())));
        List<CompletePlan> moved = off(() -> db().getRecordDao().getAllCompletePlansByPid(swim.getPid()));
        // Both of 读书's records now belong to 游泳, and 读书 itself is deleted.
        assertEquals(2, moved.size());
    }

    @Test
    public void shortcutIsPinnedAndItsHintCanBeSilenced() {
        Plan read = plan("读书", 0, 0, false, 0);
        open();
        menu(0, R.id.shortcuts);
        android.content.pm.ShortcutManager manager = activity.getSystemService(android.content.pm.ShortcutManager.class);
        android.content.pm.ShortcutInfo pinned = manager.getPinnedShortcuts().get(0);
        // The pinned shortcut's id and its shortcutmsg extra are both the plan's id as a string,
        // which is what a new intent carries back.
        assertEquals(String.valueOf(read.getId()), pinned.getId());
        assertEquals(String.valueOf(read.getId()), pinned.getIntent().getStringExtra("shortcutmsg"));
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Confirming the hint stores show_short_cut_hint as true.
        assertTrue(PreferenceStore.tomatoPrefs.getBoolean("show_short_cut_hint", false));
    }

    @Test
    public void shortcutOpensThePlanOrSaysWhyNot() {
        Plan read = plan("读书", 0, 0, false, 0);
        Plan old = plan("旧计划", 0, 0, false, 0);
        old.setArchive(true);
        off(() -> {
            db().getPlanDao().updatePlan(old);
            return null;
        });
        open();
        controller.newIntent(new Intent().putExtra("shortcutmsg", String.valueOf(read.getId())));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent timing = shadowOf(activity).getNextStartedActivity();
        assertEquals(WindowTimeActivity.class.getName(), timing.getComponent().getClassName());
        assertEquals(read.getPid(), timing.getIntExtra("pid", -1));

        // 12345 matches no seeded plan id, so the screen reports the plan as deleted.
        controller.newIntent(new Intent().putExtra("shortcutmsg", "12345"));
        waitFor(() -> "计划已被删除，执行失败".equals(ShadowToast.getTextOfLatestToast()));

        // An archived plan is refused with a snackbar, and nothing is started.
        controller.newIntent(new Intent().putExtra("shortcutmsg", String.valueOf(old.getId())));
        ViewGroup snackbar = activity.findViewById(R.id.snackbar_container);
        waitFor(() -> snackbar.getChildCount() == 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void draggedOrderIsSavedAndComesBack() throws Exception {
        // Both sort rules are off, so only the dragged order decides the list.
        PreferenceStore.defaultPrefs.edit().putBoolean("sort_deadline", false).putBoolean("sort_pause", false).commit();
        plan("读书", 0, 0, false, 0);
        plan("跑步", 0, 0, false, 0);
        plan("游泳", 0, 0, false, 0);
        open();
        PlanItemTouchCallback callback = new PlanItemTouchCallback(home.planAdapter, home.planAdapter.items);
        RecyclerView.ViewHolder first = home.recyclerView.findViewHolderForAdapterPosition(0);
        // Moving the first card onto position 2 followed by clearView ends the drag and stores the
        // new order.
        callback.onMove(home.recyclerView, first, home.recyclerView.findViewHolderForAdapterPosition(2));
        callback.clearView(home.recyclerView, first);
        // Waiting on an empty task queued behind the save on SortStorage.executor lets the stored
        // order land before the reload reads it back.
        SortStorage.executor.submit(() -> { }).get();
        assertEquals(Arrays.asList("跑步", "游泳", "读书"), names());
        reload();
        assertEquals(Arrays.asList("跑步", "游泳", "读书"), names());
    }
}
