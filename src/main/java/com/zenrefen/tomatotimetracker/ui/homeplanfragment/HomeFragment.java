/*
 * Shows the unarchived plans in a two-column staggered list with today's tracked time for each,
 * and offers menu entries to add a plan, open the archive or open settings. loadPlans does the
 * database work on a new thread: it sums today's completed records per plan, applies the saved
 * manual order, then on the UI thread sorts by deadline and paused state as the preferences say
 * and hands the items to renderPlans. renderPlans swaps in a fresh drag helper and, on the first
 * load of each view, adds an empty-state view. The add dialog passes its OK press to
 * AddPlanClickListener, whose task calls loadPlans again.
 */
package com.zenrefen.tomatotimetracker.ui.homeplanfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.database.plan.CompletePlan;

import app.plan.list.PlanAdapter;
import app.plan.list.PlanItem;
import app.tomato.tracker.ui.plan.PlanItemTouchCallback;
import app.tomato.tracker.ui.plan.PlanViewModel;
import app.plan.list.SortStorage;
import app.plan.list.SpaceItemDecoration;

import app.tomato.tracker.util.EmptyViewObserver;
import app.util.PreferenceStore;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.MainActivity;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.addplanmoreactivity.AddPlanMoreActivity;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import time.DateUtil;
import toast.ToastUtil;

public class HomeFragment extends Fragment {
    public RecyclerView recyclerView;
    public List<Plan> plans;
    /**
     * Plan pid to milliseconds tracked today; each loadPlans rebuilds it under the lock on this
     * fragment.
     */
    public final HashMap<Integer, Long> todayDurations = new HashMap<>();
    /**
     * Kept as a field so the add listener and the duplicate-name runnable can show the same dialog
     * again.
     */
    public AlertDialog addPlanDialog;
    public ItemTouchHelper itemTouchHelper;
    public PlanAdapter planAdapter;
    /**
     * Lets onResume skip the first resume, which follows the load already started by onCreateView.
     */
    public boolean isFirstResume = true;
    /**
     * The placeholder added beside the list; non-null means it and its observer are already in
     * place for this view.
     */
    public View emptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked and the menu items do not appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        PlanViewModel planViewModel = new ViewModelProvider(this).get(PlanViewModel.class);
        View root = inflater.inflate(R.layout.fragment_plan, container, false);

        recyclerView = root.findViewById(R.id.recycler_view);
        // Two vertical columns whose items may differ in height.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new SpaceItemDecoration(getContext(), 2, 8f));
        planAdapter = new PlanAdapter();
        recyclerView.setAdapter(planAdapter);
        // A new view gets its own empty view on its first load.
        emptyView = null;

        // The first load; later ones come from onResume and from AddPlanTask after an insert.
        loadPlans();
        return root;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.home_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_plan:
                ToastUtil.show(getString(R.string.add_plan));
                showAddPlanDialog();
                break;

            case R.id.read_archive:
                // Assumes the host is MainActivity, whose controller navigates to the archive.
                NavController navController = ((MainActivity) getActivity()).getNavController();
                navController.navigate(R.id.action_navigation_plan_to_navigation_archive);
                break;

            case R.id.setting:
                getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
        }
        // Returning false leaves the item unconsumed, so other handlers may still receive it.
        return false;
    }

    public void showAddPlanDialog() {
        View addPlanLayoutView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_add_short_plan, null);
        EditText etPlan = addPlanLayoutView.findViewById(R.id.edit_plan);
        Button btnSetMore = addPlanLayoutView.findViewById(R.id.button_set_more);
        btnSetMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AddPlanMoreActivity.class);
                // Passes the text typed so far to the fuller form under the extra "name", then
                // closes this dialog.
                intent.putExtra("name", etPlan.getText().toString());
                startActivity(intent);
                addPlanDialog.dismiss();
            }
        });
        addPlanDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_plan)
                .setView(addPlanLayoutView)
                .setPositiveButton(android.R.string.ok, new AddPlanClickListener(this, etPlan))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        addPlanDialog.show();
    }

    public void loadPlans() {
        // Taken once here, since the fragment may be detached before the thread below is done.
        final Activity activity = getActivity();
        // Without a host there is no context for the database, so nothing is loaded.
        if (activity == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loads can overlap, for example from onResume and from an insert; the lock runs
                // them one at a time so todayDurations and plans are not filled by two threads at
                // once.
                synchronized (HomeFragment.this) {
                    todayDurations.clear();
                    List<CompletePlan> completePlans = AppDatabase.getDatabase(activity).getRecordDao().getCompletedPlans(
                            DateUtil.startOfDay(System.currentTimeMillis()),
                            DateUtil.endOfDay(System.currentTimeMillis()));
                    // Sums completeTime minus beginTime per pid: records of 1,500,000 ms and
                    // 600,000 ms for pid 3 give 2,100,000.
                    for (CompletePlan completePlan : completePlans) {
                        if (todayDurations.containsKey(completePlan.pid)) {
                            Long duration = todayDurations.get(completePlan.pid);
                            todayDurations.put(completePlan.pid, duration + (completePlan.completeTime - completePlan.beginTime));
                        } else {
                            todayDurations.put(completePlan.pid, completePlan.completeTime - completePlan.beginTime);
                        }
                    }

                    // A new list each load; the reorder below edits it in place.
                    plans = AppDatabase.getDatabase(activity).getPlanDao().getUnarchivedPlans();

                    // Move the plans to the front in the saved order
                    int position = 0;
                    List<Long> sortOrder = SortStorage.loadSortOrder(activity);
                    // For each saved id, searches from position onward and moves the match to
                    // position. Saved [7, 2] with plans [2, 5, 7]: 7 moves to index 0 giving [7,
                    // 2, 5], then 2 is found at index 1 and stays. Unsaved plans keep their
                    // relative order after the saved ones; saved ids with no plan are skipped.
                    for (Long pid : sortOrder) {
                        for (int i = position; i < plans.size(); i++) {
                            Plan plan = plans.get(i);
                            if (pid == plan.getId()) {
                                plans.remove(i);
                                plans.add(position, plan);
                                ++position;
                                break;
                            }
                        }
                    }

                    // -1 marks a plan with no record today, kept apart from a real zero total.
                    List<PlanItem> items = new ArrayList<>(plans.size());
                    for (int i = 0; i < plans.size(); i++) {
                        Plan plan = plans.get(i);
                        if (todayDurations.containsKey(plan.getPid())) {
                            items.add(new PlanItem(plan, todayDurations.get(plan.getPid())));
                        } else {
                            items.add(new PlanItem(plan, -1));
                        }
                    }

                    // Sorting and rendering happen on the UI thread, since the adapter and views
                    // may only be touched there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A deadline of 0 counts as Long.MAX_VALUE, so plans without one go
                            // last: deadlines 0 and 500 put the 500 plan first.
                            Comparator<PlanItem> deadlineComparator = (p1, p2) -> {
                                long p1DeadlineTime = p1.plan.getDeadlineTime();
                                long p2DeadlineTime = p2.plan.getDeadlineTime();
                                if ((p1.plan.getDeadlineTime() == 0 ? Long.MAX_VALUE : p1DeadlineTime)
                                        < (p2.plan.getDeadlineTime() == 0 ? Long.MAX_VALUE : p2DeadlineTime))
                                    return -1;
                                if ((p1.plan.getDeadlineTime() == 0 ? Long.MAX_VALUE : p1DeadlineTime)
                                        > (p2.plan.getDeadlineTime() == 0 ? Long.MAX_VALUE : p2DeadlineTime))
                                    return 1;
                                return 0;
                            };
                            Comparator<PlanItem> pauseComparator = (p1, p2) -> {
                                // Two paused or two running plans are equal; a running one comes
                                // after a paused one.
                                if (p1.plan.isPause() == p2.plan.isPause())
                                    return 0;
                                if (p2.plan.isPause())
                                    return 1;
                                if (p1.plan.isPause())
                                    return -1;
                                return 0;
                            };
                            // Both preferences default to on. Collections.sort is stable, so when
                            // both are on, the pause sort runs last and keeps the deadline order
                            // within the paused and the running groups.
                            if (PreferenceStore.defaultPrefs.getBoolean("sort_deadline", true))
                                Collections.sort(items, deadlineComparator);
                            if (PreferenceStore.defaultPrefs.getBoolean("sort_pause", true))
                                Collections.sort(items, pauseComparator);

                            renderPlans(items);
                        }
                    });
                }
            }
        }).start();
    }

    private void renderPlans(List<PlanItem> items) {
        // The helper of the previous load drags the old list, so it is detached first.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        // The callback and the adapter are given the same items list.
        ItemTouchHelper.Callback callback = new PlanItemTouchCallback(planAdapter, items);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        planAdapter.items = items;
        planAdapter.notifyDataSetChanged();
        // The empty view and its observer are added on the first load only; the observer follows
        // every later change of the adapter.
        if (emptyView != null) {
            return;
        }

        // Placeholder shown next to the list when it has no plans
        View emptyView = LayoutInflater.from(recyclerView.getContext())
                .inflate(R.layout.empty_view_home_plan, (ViewGroup) recyclerView.getParent(), false);
        ViewGroup parent = (ViewGroup) recyclerView.getParent();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // renderPlans relies on onCreateView having set the adapter first.
        if (adapter == null) {
            throw new RuntimeException("This RecyclerView has no adapter, you must call setAdapter first!");
        }
        // Added to the list's parent as a sibling of the list.
        parent.addView(emptyView);
        this.emptyView = emptyView;
        if (recyclerView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            Log.e("TAG",
                    "EmptyView\u53ef\u80fd\u663e\u793a\u4f1a\u6709\u95ee\u9898\uff0c\u76ee\u524d\u4e0d\u592a\u652f\u6301\u7236\u5e03\u5c40\u4e3aConstraintLayout\u548cConstraint.LayoutParams");
        } else {
            emptyView.setLayoutParams(recyclerView.getLayoutParams());
        }
        emptyView.setLayoutParams(recyclerView.getLayoutParams());
        EmptyViewObserver emptyViewObserver = new EmptyViewObserver(adapter, recyclerView, emptyView);
        adapter.registerAdapterDataObserver(emptyViewObserver);
        // Checked once now, because the data change above came before this observer was
        // registered.
        emptyViewObserver.checkIfEmpty();
    }

    @Override
    public void onResume() {
        // The first resume follows onCreateView, which already loaded; each later resume, such as
        // returning from settings or the fuller add form, reloads.
        if (!isFirstResume)
            loadPlans();
        isFirstResume = false;
        super.onResume();
    }
}
