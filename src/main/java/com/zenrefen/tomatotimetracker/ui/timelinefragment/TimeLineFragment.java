/*
 * Shows a calendar above a list of completed plan records, and lets the user add a record by hand
 * through a full-screen window. onCreateView wires the calendar listeners and starts two
 * background loads: today's records go into the list adapter, and the current month's records
 * (plus six earlier days) become calendar marks through markSchemes. The insert menu item loads
 * the plans and computes nowMillis from the selected calendar day and the current clock time.
 * InsertRecordTask then builds currentRecord and adds the window through WindowManager; its text
 * views edit the record's start, end and duration. Database work runs on new threads, and results
 * come back through runOnUiThread. The overlay's handlers read currentRecord, recordDao and
 * nowMillis, so InsertRecordTask must set them before those handlers run.
 */
package com.zenrefen.tomatotimetracker.ui.timelinefragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import time.DateUtil;
import toast.ToastUtil;

import app.database.plan.CompletePlan;
import app.database.plan.CompletePlanDetail;
import app.database.plan.PlanDao;
import app.database.plan.RecordDao;
import app.timeline.adapter.CalendarLongClickListener;
import app.timeline.adapter.CalendarMonthChangeListener;
import app.timeline.adapter.CalendarRangeSelectListener;
import app.timeline.adapter.CalendarSelectListener;
import app.timeline.adapter.CalendarViewChangeListener;
import app.timeline.adapter.DateTimePickerView;
import app.timeline.adapter.TimeLineAdapter;
import app.timeline.adapter.TimeLineViewModel;
import app.timeline.adapter.UsageLogAdapter;
import app.timeline.adapter.UsageLogItem;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.MainActivity;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.addplanmoreactivity.TimePickerDialog;
import com.zenrefen.tomatotimetracker.utils.AppUsageUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeLineFragment extends Fragment {

    private View rootView;
    private CalendarView calendarView;

    private RecyclerView recyclerView;
    private TimeLineAdapter timelineAdapter;

    private boolean loaded = false;

    private Calendar currentCalendar;

    /**
     * The bounds of the last range handed to loadRecords, kept so onResume can reload the same
     * range.
     */
    private long rangeStart;
    private long rangeEnd;

    /**
     * The long-click listener is kept in a field as well as being registered on the calendar view.
     */
    private CalendarView.OnCalendarLongClickListener calendarLongClickListener;

    private MenuItem dateMenuItem;

    private FrameLayoutOfReceiveBackKeyEvent backKeyOverlay;

    /**
     * Calendar marks keyed by the toString of a Calendar from buildScheme. Entries build up across
     * loads and inserts and are removed only through removeScheme, so a date marked twice just
     * replaces its entry.
     */
    private Map<String, Calendar> schemeDates = new HashMap<>();

    /**
     * The record being edited in the insert window. It is created in InsertRecordTask.run and
     * changed by the time pickers, setStartTime and setEndTime until the OK handler inserts it.
     */
    private CompletePlan currentRecord;

    /**
     * Milliseconds for the calendar's selected day combined with the clock time when insert was
     * chosen. It seeds the new record's times and decides which day is reloaded after the insert.
     */
    private long nowMillis;

    /**
     * Assigned in InsertRecordTask.run and used later by the OK handler to insert currentRecord.
     */
    private RecordDao recordDao;

    private WindowManager.LayoutParams layoutParams = null;
    private WindowManager windowManager;
    /**
     * Index into the archive-sorted plan list of the plan used for the next insert. It persists
     * between inserts and is reset to 0 when the list has shrunk below it.
     */
    private int selectedPlanIndex = 0;

    /**
     * Filled by loadPlans, which replaces the whole list on each call.
     */
    private List<Plan> plans = new ArrayList<>();

    private AlertDialog.Builder dialogBuilder;
    /**
     * The most recent start or end picker dialog. Its OK handler shows it again when the chosen
     * time is rejected.
     */
    private AlertDialog timeDialog;

    private TextView startTimeText;
    private TextView endTimeText;
    private TextView totalTimeText;

    /**
     * Scratch values for the duration picker: pickedEndTime is fixed, pickedStartTime moves with
     * the chosen minutes, and minStartTime is the lower bound it may not cross.
     */
    private long pickedStartTime;
    private long pickedEndTime;
    private long minStartTime;

    /**
     * The usage-log dialog opened from the insert window. setStartTime and setEndTime dismiss it
     * after applying a time.
     */
    private AlertDialog usageLogDialog;

    /**
     * Listeners are registered before the first loads start, so the adapter and calendar exist
     * when results arrive. Both loads are keyed to System.currentTimeMillis, not to the calendar's
     * selection.
     */
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {


        TimeLineViewModel viewModel =
                ViewModelProviders.of(this).get(TimeLineViewModel.class);



        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        calendarView = rootView.findViewById(R.id.calendar_view);
        CalendarLayout calendarLayout = rootView.findViewById(R.id.calendar_layout);

        recyclerView = rootView.findViewById(R.id.recycler_view);

        timelineAdapter = new TimeLineAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(timelineAdapter);

        calendarView.setOnViewChangeListener(new CalendarViewChangeListener(this));
        calendarView.setOnCalendarSelectListener(new CalendarSelectListener(this));
        calendarView.setOnCalendarRangeSelectListener(new CalendarRangeSelectListener(this));
        calendarLongClickListener = new CalendarLongClickListener(this);
        calendarView.setOnCalendarLongClickListener(calendarLongClickListener);
        calendarView.setOnMonthChangeListener(new CalendarMonthChangeListener(this));

        // Shows today's records in the list and records this range for onResume.
        loadRecords(DateUtil.startOfDay(System.currentTimeMillis()),
                DateUtil.endOfDay(System.currentTimeMillis()));

        // Marks days in the current month that have records.
        loadRecordsInRange(DateUtil.startOfMonth(System.currentTimeMillis()),
                DateUtil.endOfMonth(System.currentTimeMillis()));


        // Without this call the fragment's options menu and its insert and date items are not
        // created.
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Re-queries the last loaded range, so the list reflects records changed while the fragment
     * was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadRecords(rangeStart, rangeEnd);
    }

    /**
     * Queries the records in [start, end] ordered by start time on a new thread, then hands them
     * to the adapter on the UI thread together with start.
     */
    private void loadRecords(long start, long end) {
        // 先取出界面，线程查完时碎片可能已离开
        Activity activity = requireActivity();
        new Thread(() -> {
            RecordDao recordDao = AppDatabase.getDatabase(activity).getRecordDao();
            List<CompletePlanDetail> details = recordDao.getPlanDetailsSortedByStart(start, end);
            activity.runOnUiThread(() -> {
                // The query can finish after the fragment is detached; in that case the result is
                // dropped instead of touching the adapter.
                if (!isAdded()) {
                    return;
                }
                timelineAdapter.setRecords(start, details);
            });
        }).start();
        // The range is stored as soon as the thread starts, not when the query finishes, so
        // onResume repeats the latest request even if it is still running.
        rangeStart = start;
        rangeEnd = end;
    }

    /**
     * Loads records for calendar marks only. It does not change the list or rangeStart and
     * rangeEnd.
     */
    private void loadRecordsInRange(long start, long end) {

        // 向前多查 6 天
        long scopeSize = 518400000L;
        // 518400000 ms is 6 × 86400000 ms, so dates up to six days before the month's first day
        // are marked too.
        start = start - scopeSize;

        long finalStart = start;
        long finalEnd = end;
        Context context = requireContext();
        new Thread(() -> {
            RecordDao recordDao = AppDatabase.getDatabase(context).getRecordDao();
            List<CompletePlanDetail> details = recordDao.getPlanDetailsSortedByStart(finalStart, finalEnd);
            // markSchemes runs on this worker thread. It hands the final calendar update to the
            // view with post.
            markSchemesForFragment(TimeLineFragment.this, details);
        }).start();

    }

    /**
     * 标记有记录的日期
     */
    private void markSchemes(List<CompletePlanDetail> details) {
        // Each record is marked on the local-time day of its startTime. The date is formatted as
        // yyyy-MM-dd and split back into year, month (1-based) and day for the calendar.
        for (CompletePlanDetail detail : details) {
            Date date = new Date(detail.startTime);
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = dayFormat.format(date);
            String[] dayParts = dateStr.split("-");
            int y = Integer.parseInt(dayParts[0]);
            int m = Integer.parseInt(dayParts[1]);
            int d = Integer.parseInt(dayParts[2]);
            // Two Calendars are built with the same arguments: one only to produce the key, one as
            // the stored value. removeScheme relies on rebuilding the same key.
            schemeDates.put(buildScheme(y, m, d, -15487760, "").toString(),
                    buildScheme(y, m, d, -15487760, ""));
        }
        // Posting hands the update to the view's UI thread, so this method can also be called from
        // loadRecordsInRange's worker thread.
        calendarView.post(() -> calendarView.setSchemeDate(schemeDates));
    }

    /**
     * Builds a marked Calendar for one day with the given color and text, and attaches three extra
     * Scheme entries: one default and two sharing one color.
     */
    private Calendar buildScheme(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();

        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(text);

        Calendar.Scheme emptyScheme = new Calendar.Scheme();
        calendar.addScheme(emptyScheme);
        Calendar.Scheme greenScheme = new Calendar.Scheme(-16742400, "");
        calendar.addScheme(greenScheme);
        Calendar.Scheme secondGreenScheme = new Calendar.Scheme(-16742400, "");
        calendar.addScheme(secondGreenScheme);
        return calendar;
    }

    /**
     * Rebuilds the key the same way markSchemes does and removes it. This calls setSchemeDate
     * directly, without post, so it has to run on the UI thread.
     */
    public void removeScheme(int year, int month, int day) {
        schemeDates.remove(buildScheme(year, month, day, -15487760, "").toString());
        calendarView.setSchemeDate(schemeDates);
    }

    /**
     * Applies a new start time to the open insert window, moving both startTime and beginTime, and
     * refreshes the duration as completeTime minus beginTime in whole seconds. When the window's
     * views or record are missing, it only shows a toast.
     */
    public void setStartTime(long newStartTime) {
        if (startTimeText != null && currentRecord != null) {
            currentRecord.startTime = newStartTime;
            currentRecord.beginTime = newStartTime;
            startTimeText.setText("" + DateUtil.formatDateTime(currentRecord.startTime));
            if (totalTimeText != null) {
                int durationSeconds = (int) ((currentRecord.completeTime
                        - currentRecord.beginTime) / 1000L);
                totalTimeText.setText(DateUtil.formatDuration(durationSeconds));
            }

            // Closes the usage-log dialog once a time from it has been applied.
            usageLogDialog.dismiss();

        } else {
            ToastUtil.show("插入窗口已关闭");
        }
    }

    /**
     * Like setStartTime, but it moves only completeTime. Unlike the end picker, it does not check
     * the new value against beginTime.
     */
    public void setEndTime(long newCompleteTime) {
        if (endTimeText != null && currentRecord != null) {
            currentRecord.completeTime = newCompleteTime;
            endTimeText.setText("" + DateUtil.formatDateTime(newCompleteTime));
            if (totalTimeText != null) {
                int durationSeconds = (int) ((currentRecord.completeTime
                        - currentRecord.beginTime) / 1000L);
                totalTimeText.setText(DateUtil.formatDuration(durationSeconds));
            }

            usageLogDialog.dismiss();
        } else {
            ToastUtil.show("插入窗口已关闭");
        }
    }

    /**
     * Runs on a worker thread: it prepares a new record for the chosen plan, then builds and shows
     * the insert window on the UI thread. The plans list must match the one selectedPlanIndex was
     * checked against.
     */
    private class InsertRecordTask implements Runnable {
        List<Plan> plans;
        String planName;

        public InsertRecordTask(List<Plan> plans, String planName) {
            this.plans = plans;
            this.planName = planName;
        }

        @Override
        public void run() {

            // Stores the DAO in the shared field because the OK handler inserts through it later.
            recordDao = AppDatabase.getDatabase(requireContext()).getRecordDao();
            // The new cpid is one more than the last cpid. The OK handler uses it after reloading
            // to find the inserted row and scroll to it.
            int cpid = recordDao.getLastCpid() + 1;

            int pid = plans.get(selectedPlanIndex).getPid();
            // Start and completion both begin at nowMillis, so the window first shows a zero
            // duration.
            currentRecord = new CompletePlan(pid, nowMillis, nowMillis);
            currentRecord.cpid = cpid;
            currentRecord.completeTime = nowMillis;
            ((MainActivity)requireContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The window's layout is wrapped in a frame whose back-key listener closes the
                    // window and reports the key as consumed.
                    backKeyOverlay = new FrameLayoutOfReceiveBackKeyEvent(requireContext());
                    View timelineDialogView = LayoutInflater.from(requireContext())
                            .inflate(R.layout.dialog_add_time, null);
                    backKeyOverlay.addView(timelineDialogView);

                    backKeyOverlay.setOnBackKeyListener(new FrameLayoutOfReceiveBackKeyEvent.BackKeyListener() {
                        @Override
                        public boolean consumeBackKey() {
                            removeOverlay();
                            return true;
                        }
                    });

                    // The frame is added straight to the WindowManager as a full-screen,
                    // translucent application sub-panel anchored at the top left. It therefore
                    // sits outside the fragment's view tree and must be removed with
                    // removeOverlay.
                    windowManager = (WindowManager) requireContext().getSystemService(Context.WINDOW_SERVICE);
                    //创建布局参数
                    layoutParams = new WindowManager.LayoutParams();
                    //设置包名
                    layoutParams.packageName = requireContext().getPackageName();
                    //设置宽高
                    //如果想充满全屏我们直接设置WindowManager.LayoutParams.MATCH_PARENT属性;
                    //如果只想显示我们布局本身大小的话我们直接设置WindowManager.LayoutParams.WRAP_CONTENT属性;
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    //设置底部透明
                    layoutParams.format = PixelFormat.TRANSLUCENT;
                    //作为应用的子面板窗口
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
                    //左上角对齐
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    //获取WindowManager控制全局的add方法
                    windowManager.addView(backKeyOverlay, layoutParams);

                    ImageView insertButton = timelineDialogView.findViewById(R.id.image_record);
                    // The usage-log button is shown only from Lollipop on, the API level where
                    // UsageStatsManager and queryEvents are available.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        insertButton.setVisibility(View.VISIBLE);
                    } else {
                        insertButton.setVisibility(View.GONE);
                    }
                    insertButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUsageUtil appUsageUtil = new AppUsageUtil(requireContext());
                            // Without usage access, the button only asks for the permission, and
                            // the user has to tap again after granting it.
                            if (appUsageUtil.hasPermission()) {

                                View view = LayoutInflater.from(requireContext())
                                        .inflate(R.layout.dialog_daily_app_launch_log, null);
                                // The dialog is shown right away with its progress bar, and the
                                // list is filled later from the worker thread.
                                usageLogDialog = new AlertDialog.Builder(requireContext())
                                        .setTitle("从系统查询到的24小时记录")
                                        .setNegativeButton("", null)
                                        .setView(view)
                                        .show();

                                ProgressBar progressBar = view.findViewById(R.id.loading_progress_bar);
                                RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
                                LinearLayoutManager llm = new LinearLayoutManager(requireContext());
                                recyclerView.setLayoutManager(llm);
                                UsageLogAdapter adapter = new UsageLogAdapter(TimeLineFragment.this);
                                recyclerView.setAdapter(adapter);
                                Activity activity = requireActivity(); // 线程查完时碎片可能已离开
                                // Reads system usage events off the UI thread. The activity
                                // captured earlier is used because the fragment may be gone when
                                // the read finishes.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UsageStatsManager usageStatsManager = (UsageStatsManager)
                                                activity.getSystemService(Context.USAGE_STATS_SERVICE);
                                        long now = System.currentTimeMillis();
                                        // 86400000 ms is 24 hours, so this covers the day ending
                                        // now, matching the dialog title.
                                        UsageEvents usageEvents = usageStatsManager.queryEvents(
                                                now - 86400000L, now);
                                        PackageManager pm = activity.getPackageManager();
                                        List<UsageLogItem> items = new ArrayList<>();
                                        // A fresh Event object is filled for each step of the
                                        // iterator, so each UsageLogItem keeps its own timestamp.
                                        while (usageEvents.hasNextEvent()) {
                                            UsageEvents.Event event = new UsageEvents.Event();
                                            usageEvents.getNextEvent(event);

                                            int eventType = event.getEventType();
                                            // Foreground and background moves become the same kind
                                            // of item, a timestamp plus app label. Packages that
                                            // can no longer be resolved are skipped.
                                            if (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                                                try {
                                                    ApplicationInfo appInfo = pm.getApplicationInfo(event.getPackageName(),
                                                            PackageManager.GET_META_DATA);
                                                    String appLabel = "" + pm.getApplicationLabel(appInfo);

                                                    UsageLogItem usageLogItem = new UsageLogItem(
                                                            event.getTimeStamp(), appLabel
                                                    );
                                                    items.add(usageLogItem);
                                                } catch (PackageManager.NameNotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (eventType == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                                                try {
                                                    ApplicationInfo appInfo = pm.getApplicationInfo(event.getPackageName(),
                                                            PackageManager.GET_META_DATA);
                                                    String appLabel = "" + pm.getApplicationLabel(appInfo);

                                                    UsageLogItem usageLogItem = new UsageLogItem(
                                                            event.getTimeStamp(), appLabel
                                                    );
                                                    items.add(usageLogItem);
                                                } catch (PackageManager.NameNotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }


                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Back on the UI thread, the full list replaces the
                                                // adapter's content, and the view scrolls to the
                                                // last item.
                                                progressBar.setVisibility(View.GONE);
                                                if (items.size() == 0) {
                                                    ToastUtil.show("没有从系统中查询到数据，可能距今久远");
                                                }
                                                adapter.sortedList.clear();
                                                adapter.sortedList.addAll(items);
                                                // With zero items this scrolls to -1.
                                                llm.scrollToPosition(adapter.getItemCount() - 1);
                                                EditText editText = view.findViewById(R.id.edit_search_filter);
                                                editText.addTextChangedListener(new TextWatcher() {
                                                    @Override
                                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                    }

                                                    // Filters against the full items list each time, so
                                                    // deleting characters brings entries back. An entry
                                                    // matches when its formatted time followed by its
                                                    // label contains the typed text, ignoring case.
                                                    @Override
                                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                        List<UsageLogItem> newItems = new ArrayList<>();
                                                        for (UsageLogItem oldItem : items) {
                                                            String targetString = (adapter.formatTime(oldItem.time)) + oldItem.label;
                                                            if (targetString.toLowerCase().contains(s.toString()
                                                                    .toLowerCase())) {
                                                                newItems.add(oldItem);
                                                            }

                                                        }
                                                        // 移除不再匹配的条目，再加入匹配的条目
                                                        adapter.sortedList.beginBatchedUpdates();
                                                        // binarySearch needs an array sorted by the same
                                                        // comparator it searches with, so the matches are
                                                        // sorted first.
                                                        UsageLogItem[] sortedItems = newItems.toArray(
                                                                new UsageLogItem[newItems.size()]);
                                                        Arrays.sort(sortedItems, adapter.comparator);
                                                        // Walking from the end means a removal never shifts
                                                        // an index still to be visited. Only shown entries
                                                        // missing from the matches are removed.
                                                        for (int i = adapter.sortedList.size() - 1; i >= 0; i--) {
                                                            UsageLogItem shownItem = adapter.sortedList.get(i);
                                                            if (Arrays.binarySearch(sortedItems, shownItem,
                                                                    adapter.comparator) < 0) {
                                                                adapter.sortedList.remove(shownItem);
                                                            }
                                                        }
                                                        // Adding every match after the removals puts back
                                                        // entries that a shorter filter had hidden. The
                                                        // batched update groups all these changes into one.
                                                        adapter.sortedList.addAll(newItems);
                                                        adapter.sortedList.endBatchedUpdates();
                                                        llm.scrollToPosition(adapter.getItemCount() - 1);
                                                    }

                                                    @Override
                                                    public void afterTextChanged(Editable s) {

                                                    }
                                                });
                                            }
                                        });
                                    }
                                }).start();

                            } else {
                                appUsageUtil.requestPermission(0);
                            }
                        }
                    });

                    // The plan name briefly bounces from 80% to full size, centred on itself, over
                    // 600 ms.
                    TextView headItemTextView = timelineDialogView.findViewById(R.id.text_plan_name);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(
                            0.8f, 1f, 0.8f, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                    );
                    scaleAnimation.setInterpolator(new BounceInterpolator());
                    scaleAnimation.setDuration(600);
                    headItemTextView.startAnimation(scaleAnimation);


                    headItemTextView.setText(planName);
                    // Tapping the plan name reloads the plans, blocking until the query ends, and
                    // opens a single-choice list with the current plan checked.
                    headItemTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 对话框。
                            List<Plan> plans = loadPlans();
                            String[] planNames = new String[plans.size()];
                            for (int i = 0; i < plans.size(); ++i) {
                                planNames[i] = plans.get(i).getName();
                            }

                            ((MainActivity)requireContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A choice updates the index used for later inserts,
                                            // this record's plan id and the shown name.
                                            selectedPlanIndex = which;
                                            currentRecord.pid = plans.get(which).getPid();
                                            headItemTextView.setText(plans.get(which).getName());
                                            dialog.dismiss();
                                        }
                                    };
                                    new AlertDialog.Builder(requireContext())
                                            .setTitle("")
                                            .setSingleChoiceItems(planNames, selectedPlanIndex,
                                                    listener)
                                            .setNegativeButton(android.R.string.cancel, null)
                                            .show();
                                }
                            });
                        }
                    });

                    // Editing the start moves startTime and beginTime together.
                    startTimeText = timelineDialogView.findViewById(R.id.text_start_time);
                    startTimeText.setText("" + DateUtil.formatDateTime(currentRecord.startTime));
                    startTimeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DateTimePickerView dateTimePickerView = new DateTimePickerView(
                                    requireContext(),
                                    currentRecord.startTime);
                            timeDialog = new AlertDialog.Builder(requireContext())
                                    .setTitle(R.string.choose_start_time)
                                    .setView(dateTimePickerView)
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .setPositiveButton(android.R.string.ok, (dialogView, which) -> {
                                        Date date = dateTimePickerView.getDate();
                                        // The new start must be strictly before completeTime. For
                                        // example, with completeTime at 10:00, a 10:00 start is
                                        // rejected while 09:59 gives a 60 s duration.
                                        if (date.getTime() < currentRecord.completeTime) {
                                            long newStartTime = date.getTime();
                                            currentRecord.startTime = newStartTime;
                                            currentRecord.beginTime = newStartTime;
                                            startTimeText.setText("" + DateUtil.formatDateTime(newStartTime));
                                            int durationSeconds = (int) ((currentRecord.completeTime - newStartTime) / 1000L);
                                            totalTimeText.setText(DateUtil.formatDuration(durationSeconds));
                                        } else {
                                            // On rejection the same picker is shown again, so the
                                            // user can correct the time without reopening it.
                                            timeDialog.show();
                                            ToastUtil.show(requireContext().getString(R.string.time_set_lately));
                                        }
                                    })
                                    .create();
                            timeDialog.show();
                        }
                    });

                    // The end picker accepts a time equal to beginTime, which gives a zero
                    // duration, but nothing earlier.
                    endTimeText = timelineDialogView.findViewById(R.id.text_complete_time);
                    endTimeText.setText("" + DateUtil.formatDateTime(nowMillis));
                    endTimeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DateTimePickerView dateTimePickerView = new DateTimePickerView(
                                    requireContext(),
                                    currentRecord.completeTime);
                            timeDialog = new AlertDialog.Builder(requireContext())
                                    .setTitle(R.string.choose_finish_time)
                                    .setView(dateTimePickerView)
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .setPositiveButton(android.R.string.ok, (dialogView, which) -> {
                                        Date date = dateTimePickerView.getDate();
                                        // Compared with beginTime, not startTime, because the
                                        // duration picker may have moved beginTime later.
                                        if (date.getTime() >= currentRecord.beginTime) {
                                            long newCompleteTime = date.getTime();
                                            currentRecord.completeTime = newCompleteTime;
                                            endTimeText.setText("" + DateUtil.formatDateTime(newCompleteTime));
                                            int durationSeconds = (int) ((newCompleteTime - currentRecord.beginTime) / 1000L);
                                            totalTimeText.setText(DateUtil.formatDuration(durationSeconds));
                                        } else {
                                            timeDialog.show();
                                            ToastUtil.show(requireContext().getString(R.string.time_set_early));
                                        }

                                    })
                                    .create();
                            timeDialog.show();
                        }
                    });

                    // Tapping the duration changes only beginTime, measured back from
                    // completeTime. startTime stays as the earliest allowed begin.
                    totalTimeText = timelineDialogView.findViewById(R.id.text_total_time);
                    totalTimeText.setText(DateUtil.formatDuration((long) (int)
                            ((currentRecord.completeTime - currentRecord.beginTime) / 1000L)));
                    totalTimeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Snapshots the record's times so the picker's callbacks work on these
                            // copies until confirm.
                            pickedEndTime = currentRecord.completeTime;
                            minStartTime = currentRecord.startTime;
                            pickedStartTime = currentRecord.beginTime;

                            // 毫秒差换算为小时和分钟
                            long recordDurationMillis = pickedEndTime - pickedStartTime;
                            // Turns the span into whole hours and leftover minutes. For example,
                            // 5,400,000 ms divided by 60 is 90,000, which gives 1 hour (90,000 /
                            // 60 / 1000, truncated) and 30 minutes (90,000 / 1000 % 60). Seconds
                            // are dropped.
                            long recordDurationBySixty = recordDurationMillis / 60;
                            int lastHours = (int) (recordDurationBySixty / 60 / 1000);
                            int lastMinutes = (int) (recordDurationBySixty / 1000 % 60);

                            TimePickerDialog dialog = new TimePickerDialog(requireContext());
                            dialog.setTimeListener(new TimePickerDialog.TimeListener() {
                                @Override
                                public void onTimeChanged(int newMinutes) {
                                    // Each change moves the candidate begin back from the fixed
                                    // end and warns at once when it would fall before startTime.
                                    pickedStartTime = pickedEndTime - newMinutes * 60 * 1000;
                                    if (pickedStartTime < minStartTime) {
                                        ToastUtil.show("时间设置的太大");
                                    }
                                }
                            });
                            dialog.setConfirmListener(new TimePickerDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // A too-long duration is rejected here as well, and the record
                                    // keeps its previous beginTime.
                                    if (pickedStartTime < minStartTime) {
                                        ToastUtil.show("时间设置的太大");
                                    } else {
                                        currentRecord.beginTime = pickedStartTime;
                                        totalTimeText.setText(DateUtil.formatDuration((long) (int)
                                                ((currentRecord.completeTime - pickedStartTime) / 1000L)));
                                    }
                                }
                            });
                            dialog.show();
                            dialog.setHour(lastHours);
                            dialog.setMinute(lastMinutes);
                        }
                    });

                    // Cancel closes the window, and currentRecord is never inserted.
                    TextView closeTextView = timelineDialogView.findViewById(R.id.text_cancel);
                    closeTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeOverlay();
                        }
                    });

                    TextView insertTextView = timelineDialogView.findViewById(R.id.text_ok);
                    insertTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The insert and the reload run on a worker thread. The window stays
                            // open until the UI step after them.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // A begin after completion is refused with a toast, and the
                                    // window stays open for editing.
                                    if (currentRecord.beginTime > currentRecord.completeTime) {
                                        requireActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.show("开始时间比结束时间大");
                                            }
                                        });
                                        return;
                                    }
                                    // Inserts through the DAO stored by InsertRecordTask.run, so
                                    // that task must have run first.
                                    recordDao.insert(currentRecord);

                                    RecordDao recordDao = AppDatabase.getDatabase(requireContext()).getRecordDao();
                                    // Reloads the whole day containing nowMillis, the day chosen
                                    // on the calendar, so the new record shows in context.
                                    long start = DateUtil.startOfDay(nowMillis);
                                    long end = DateUtil.endOfDay(nowMillis);
                                    List<CompletePlanDetail> details = recordDao.getPlanDetailsSortedByStart(start, end);
                                    ((MainActivity)requireContext()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeOverlay();
                                            rangeStart = start;
                                            rangeEnd = end;
                                            timelineAdapter.setRecords(rangeStart, details);
                                            markSchemes(details);
                                            // Defaults to the number of records; if a row with the
                                            // new cpid is found, the list scrolls to it instead.
                                            int scrollToPosition = details.size();
                                            for (int i = 0; i < details.size(); ++i) {
                                                if (details.get(i).cpid == currentRecord.cpid) {
                                                    scrollToPosition = i;
                                                    break;
                                                }
                                            }
                                            recyclerView.scrollToPosition(scrollToPosition);
                                            ToastUtil.show("插入时间成功");
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.timeline_menu, menu);
        // The date item's title is the calendar's current month number.
        dateMenuItem = menu.findItem(R.id.date);
        dateMenuItem.setTitle(calendarView.getCurMonth() + "");
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Insert needs at least one plan. Without one it shows a toast and consumes the click.
        if (id == R.id.insert) {
            List<Plan> plans = loadPlans();
            int planCount = plans.size();
            if (planCount == 0) {
                ToastUtil.show("您还没有创建任何计划，无法插入");
                return true;
            }
            Calendar calendar = calendarView.getSelectedCalendar();
            // Joins the selected calendar day, with month and day not zero-padded, to the current
            // time as HH-mm-ss. SimpleDateFormat's numeric fields accept the single-digit parts
            // when parsing.
            String selectedDate = "" + calendar.getYear()
                    + "-" + calendar.getMonth()
                    + "-" + calendar.getDay() + " ";
            String nowTime = new SimpleDateFormat("HH-mm-ss")
                    .format(System.currentTimeMillis());
            selectedDate = selectedDate + nowTime;
            nowMillis = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            try {
                // If parsing fails, nowMillis keeps the plain current time set just above.
                nowMillis = sdf.parse(selectedDate).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A stored index past the end of the reloaded list falls back to the first plan.
            if (selectedPlanIndex >= planCount) { // 选过的计划已被删除
                selectedPlanIndex = 0;
            }
            String planName = plans.get(selectedPlanIndex).getName();
            // The plan name is read here so the window can show it without another query.
            new Thread(new InsertRecordTask(plans, planName)).start();
            return true;
        } else if (id == R.id.date) {
            // 日历控件
            calendarView.scrollToCurrent();
            // The date item only scrolls the calendar back to today. The list keeps whatever range
            // it last loaded.
            ToastUtil.show("已回到当前日期");
            return true;
        }
        return false;
    }

    /**
     * Runs the plan query on a new thread and joins it, so the caller blocks until the list is
     * ready and gets it sorted. If interrupted, it returns whatever the plans field holds at that
     * moment.
     */
    private List<Plan> loadPlans() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                PlanDao planDao = AppDatabase.getDatabase(requireContext()).getPlanDao();
                plans = planDao.getAllPlans();
                // 归档的计划排在后面
                Collections.sort(plans, new Comparator<Plan>() {
                    @Override
                    public int compare(Plan p1, Plan p2) {
                        // Boolean.compare puts false before true, so archived plans go last.
                        // Collections.sort is stable, so the DAO's order is kept within each
                        // group.
                        return Boolean.compare(p1.isArchive, p2.isArchive);
                    }
                });
            }
        });
        thread.start();
        try {
            // Joining makes this synchronous for callers on the UI thread, such as the menu and
            // plan-name handlers.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return plans;
    }

    public List<Plan> getPlans() {
        return loadPlans();
    }

    public void showEmptyDay(int year, int month, int day) {
        removeScheme(year, month, day);
    }

    /**
     * Detaches the insert window from the WindowManager. The window must currently be attached.
     */
    public void removeOverlay() {
        windowManager.removeView(backKeyOverlay);
    }

    /**
     * The window lives outside the fragment's views, so it is removed explicitly while still
     * attached (its parent is non-null).
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 插入窗口还开着就一并关掉，免得窗口留在界面之外
        if (backKeyOverlay != null && backKeyOverlay.getParent() != null) {
            removeOverlay();
        }
    }

    /**
     * Lets code holding only a fragment reference trigger the private list load for a range.
     */
    public static void showRecordsForFragment(TimeLineFragment fragment, long start, long end) {
        fragment.loadRecords(start, end);
    }

    /**
     * Lets code holding only a fragment reference mark dates with records, through the private
     * markSchemes.
     */
    public static void markSchemesForFragment(TimeLineFragment fragment, List<CompletePlanDetail>
            details) {
        fragment.markSchemes(details);
    }

}
