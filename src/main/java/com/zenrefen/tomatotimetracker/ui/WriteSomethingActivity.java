/*
 * Edits the free text of one completed plan, found by the "cpid" intent extra. A single-thread
 * executor loads the plan from the database and then posts to the UI thread to fill the editor.
 * The Save menu item writes the editor text back into the plan and queues a SavePlanRunnable on
 * the same executor, so the load and any saves run one at a time, in order. The plan field is
 * volatile because the worker thread assigns it and the UI thread reads it.
 */
package com.zenrefen.tomatotimetracker.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.base.ThemedActivity;
import app.base.core.write.PlanTextWatcher;
import app.base.core.write.SavePlanRunnable;
import app.database.plan.CompletePlan;
import app.database.plan.RecordDao;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.database.AppDatabase;

import toast.ToastUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WriteSomethingActivity extends ThemedActivity {
    public ExecutorService executor;
    public volatile CompletePlan plan;
    public int planId;
    public RecordDao recordDao;

    public Toolbar toolbar;
    public EditText editText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_something);

        toolbar = findViewById(R.id.toolbar);
        editText = findViewById(R.id.edit_text);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        executor = Executors.newSingleThreadExecutor();
        // getIntExtra returns -1 when the extra is absent, so -1 marks a missing id.
        planId = getIntent().getIntExtra("cpid", -1);
        if (planId == -1) {
            ToastUtil.show("cpid不能为-1，请重试");
            finish();
        }

        recordDao = AppDatabase.getDatabase(this).getRecordDao();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                plan = recordDao.getCompletePlanByCpid(planId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (plan != null) {
                            // Text that exists while isShowText is false triggers a toast before
                            // the text goes into the editor.
                            if (!plan.isShowText && !TextUtils.isEmpty(plan.text)) {
                                ToastUtil.show("上次未保存的备份数据");
                            }
                            editText.setText(plan.text);
                        } else {
                            ToastUtil.show("mCompletePlan为空，sorry，请重试");
                            finish();
                        }
                    }
                });
            }
        });

        editText.addTextChangedListener(new PlanTextWatcher(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.save) {
            if (plan == null) { // 还没加载完，这次点击不保存
                return true;
            }
            String text = editText.getText().toString();
            // Empty text sets isShowText false and non-empty text sets it true, so the flag always
            // matches the text saved with it.
            if (TextUtils.isEmpty(text)) {
                plan.isShowText = false;
            } else {
                plan.isShowText = true;
            }
            plan.text = text;
            // The same single thread runs this save after the initial load and after any earlier
            // save.
            executor.submit(new SavePlanRunnable(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves already submitted still run; the thread ends after them.
        executor.shutdown();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }
}
