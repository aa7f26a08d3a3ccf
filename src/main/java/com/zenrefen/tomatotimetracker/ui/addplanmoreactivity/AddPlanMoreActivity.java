/*
 * Creates or edits one plan. The name field, type chips, image, company-action popup and NFC pager
 * all write into the shared `plan` field, and the save menu item hands it to SavePlanRunnable on a
 * background thread. An Intent extra "plan" switches the screen to edit mode and prefills the
 * form; otherwise a fresh Plan stamped with the current time is used. NFC tags are loaded off the
 * UI thread into `nfcList`, which ends with a placeholder entry that the pager shows as the scan
 * page; onNewIntent writes a text record to a scanned tag and inserts it before that placeholder.
 * The company action is kept on the plan as a string code ("1,app,package", "2,0", "3", "4", "5")
 * and shown through AppUtils.companyMessage.
 */
package com.zenrefen.tomatotimetracker.ui.addplanmoreactivity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.PermissionActivity;
import app.database.plan.NfcDao;
import app.database.plan.NfcTag;
import app.tomato.base.ui.addplan.CheckNameRunnable;
import app.tomato.base.ui.addplan.ImagePicker;
import app.tomato.base.ui.addplan.NfcPageTransformer;
import app.tomato.base.ui.addplan.PlanCancelListener;
import app.tomato.base.ui.addplan.PlanConfirmListener;
import app.tomato.base.ui.addplan.PlanTimeListener;
import app.tomato.base.ui.addplan.SavePlanRunnable;
import app.util.PreferenceStore;

import com.bumptech.glide.Glide;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.database.AppDatabase;
import com.zenrefen.tomatotimetracker.database.Plan;
import com.zenrefen.tomatotimetracker.ui.CompanyCheckPermissionDialog;
import com.zenrefen.tomatotimetracker.ui.homeplanfragment.DrawablesTextView;
import com.zenrefen.tomatotimetracker.ui.timelinefragment.FrameLayoutOfReceiveBackKeyEvent;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import common.AppUtils;
import toast.ToastUtil;

/**
 * Click dispatcher for the views registered in onCreate. Only the image area and the NFC help icon
 * have cases, so clicks on the other registered views do nothing here. The countdown chip's
 * registration is later replaced in setupChipListeners.
 */
public class AddPlanMoreActivity extends PermissionActivity implements View.OnClickListener{

    /**
     * Set only when the Intent carried a plan; when true, saving skips the duplicate-name lookup.
     */
    public boolean editMode = false;
    public FrameLayout layoutImage;
    public ImageView image;
    public Toolbar toolbar;
    public TextView textDescPic;
    public TextView textDescPlan;
    public EditText editPlan;
    public ImageView imageNfcQuestion;
    public Chip chipForward;
    public Chip chipTomato;
    public Chip chipInverse;
    public ImagePicker imagePicker;
    public ChipGroup chipGroup;
    public ImageView imageRemove;
    public TextView textAddImageHint;
    public TextView textCompanyAction;
    public DrawablesTextView textCompanyActionRemove;
    /**
     * The single object every control edits; onCreate replaces it with the Intent's plan in edit
     * mode, and it is what gets saved.
     */
    public Plan plan;
    /**
     * Static, so the value outlives this activity instance within the process; onCreate overwrites
     * it only in edit mode, and the countdown branch resets 0 or 25 to 60.
     */
    public static int countdownMinutes = 60;
    public TimePickerDialog timePickerDialog;
    public ViewPager viewPager;
    /**
     * After loading finishes, the last element is a blank NfcTag used as the scan placeholder; the
     * pager and onNewIntent both rely on it being last.
     */
    public List<NfcTag> nfcList = new ArrayList<>();
    public PagerAdapter nfcPagerAdapter;
    public AlertDialog.Builder nfcHintDialog;
    /**
     * Read after the edit-mode prefill, so for an existing plan it holds the stored image path
     * rather than the new Plan's.
     */
    public String originalImagePath;
    public ChipGroup.OnCheckedChangeListener chipCheckedListener;
    public View.OnClickListener companyActionClickListener;
    public WindowManager windowManager;
    /**
     * Wraps the company-action popup so the back key can close it; a new one is built each time
     * the popup opens.
     */
    public FrameLayoutOfReceiveBackKeyEvent backKeyView;
    /**
     * Guards removeView in hideCompanyActionPopup, because removing a view that is not attached to
     * the WindowManager throws.
     */
    public boolean companyPopupShowing = false;
    /**
     * Sets the company code to "2,0" before the picker opens, then wires the Plan* listeners to
     * this activity. The picker starts at 0:00 with a 24-hour maximum.
     */
    public static void showTimePicker(AddPlanMoreActivity activity) {
        activity.plan.setCompany("2,0");
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity);
        timePickerDialog.setTimeListener(new PlanTimeListener(activity));
        timePickerDialog.setConfirmListener(new PlanConfirmListener(activity));
        timePickerDialog.setOnCancelListener(new PlanCancelListener(activity));
        timePickerDialog.show();
        timePickerDialog.setHour(0);
        timePickerDialog.setMinute(0);
        timePickerDialog.setMaxHour(24);
        // Type 0 (forward) has no duration, so its picker stays at 0:00; other types start from
        // the plan's stored minutes.
        if (activity.plan.getType()!=0){
            timePickerDialog.setMinute(activity.plan.getMinutes());
            // The minutes are split into hours and minutes, so 90 shows 1 hour 30 minutes.
            timePickerDialog.setHour(activity.plan.getMinutes() / 60);
            timePickerDialog.setMinute(activity.plan.getMinutes() % 60);
        }
        // Fires the time listener once with the picker's current total, so the listener has a
        // value even if the user confirms without moving it; 2 hours 5 minutes gives 125. It reads
        // the pickers, so it must run after the setters above.
        timePickerDialog.timeListener.onTimeChanged(timePickerDialog.hourPicker.getValue() * 60 + timePickerDialog.minutePicker.getValue());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_plan_more);

        // Default plan for create mode, keyed by the current time; it is discarded if the Intent
        // supplies one.
        plan = new Plan(System.currentTimeMillis());

        layoutImage = findViewById(R.id.layout_image);
        image = findViewById(R.id.image);
        layoutImage.setOnClickListener(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnClickListener(this);
        textDescPic = findViewById(R.id.text_desc_pic);
        textDescPic.setOnClickListener(this);
        textDescPlan = findViewById(R.id.text_desc_plan);
        textDescPlan.setOnClickListener(this);
        editPlan = findViewById(R.id.edit_plan);
        editPlan.setOnClickListener(this);
        imageNfcQuestion = findViewById(R.id.image_nfc_question);
        imageNfcQuestion.setOnClickListener(this);
        chipForward = findViewById(R.id.chip_forward);
        chipForward.setOnClickListener(this);
        chipTomato = findViewById(R.id.chip_tomato);
        chipTomato.setOnClickListener(this);
        chipInverse = findViewById(R.id.chip_inverse);
        chipInverse.setOnClickListener(this);
        chipGroup = findViewById(R.id.chip_group);
        imageRemove = findViewById(R.id.image_remove);
        textAddImageHint = findViewById(R.id.text_add_image_hint);
        textCompanyAction = findViewById(R.id.text_company_action);
        textCompanyActionRemove = findViewById(R.id.text_company_action_remove);
        viewPager = findViewById(R.id.view_pager);

        // A 10dp gap between NFC cards, with up to three pages kept on each side, so neighbouring
        // cards stay built for the transformer.
        viewPager.setPageMargin(dpToPx(10));
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(false, new NfcPageTransformer());

        Intent intent = getIntent();

        Plan intentPlan = (Plan) intent.getSerializableExtra("plan");

        // Edit mode: copy the passed plan's name, image, type and minutes into the controls.
        if (intentPlan != null) {
            editMode = true;

            if (TextUtils.isEmpty(intentPlan.getImagePath())){
                showAddImageHint();
            }else {
                showRemoveImage();
            }

            setTitle(R.string.edit_plan);
            plan = intentPlan;
            editPlan.setText(intentPlan.getName());
            Glide.with(this).load(intentPlan.getImagePath()).into(image);

            // Maps the type to a chip: 0 forward, 1 tomato, 2 countdown. No chip group listener
            // exists yet, so checking a chip here does not open the time picker.
            switch (intentPlan.getType()){
                case 0:
                    chipForward.setChecked(true);
                    break;
                case 1:
                    chipTomato.setChecked(true);
                    break;
                case 2:
                    chipInverse.setChecked(true);
                    chipInverse.setText(R.string.countdown);
                    break;
            }
            // Seeds the shared countdown from the plan; for a tomato plan this is 25, which the
            // countdown branch later treats as unset.
            countdownMinutes = intentPlan.getMinutes();

            updateCountdownText();
        }

        // Taken after any edit-mode replacement of `plan`, so it records the path the plan was
        // opened with.
        originalImagePath = plan.getImagePath();

        // Must follow the prefill above: it reads plan.getCompany() to restore the company label
        // and installs the chip listener only after the chips are set.
        setupChipListeners();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //显示Toolbar的返回键
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        imagePicker = new ImagePicker(this,"com.zenrefen.tomatotimetracker.fileprovider");

        editPlan.requestFocus();

        // Applied after the edit-mode prefill, so an Intent "name" extra overrides the stored name
        // in both modes.
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)){
            editPlan.setText(name);
        }

        // The DAO query runs on a worker thread. A non-empty result replaces the default list, the
        // placeholder is appended either way, and the pager is built back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NfcDao nfcDao = AppDatabase.getDatabase(AddPlanMoreActivity.this).getNfcDao();
                int pid = plan.getPid();
                List<NfcTag> nfcList = nfcDao.findAllByPid(pid);
                if (nfcList.size()>0){
                    AddPlanMoreActivity.this.nfcList = nfcList;
                }
                AddPlanMoreActivity.this.nfcList.add(new NfcTag());
                runOnUiThread(() -> setupNfcPager());
            }
        }).start();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The tag payload is the current time in milliseconds as decimal text; the same string is
        // stored on the plan and in the new NfcTag.
        String contentStr = String.valueOf(System.currentTimeMillis());
        if (contentStr == null) {
            return;
        }
        // The tag extra is present only when the Intent came from NFC dispatch; other Intents fall
        // through with no effect.
        Tag detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (detectedTag != null) {
            boolean success = false;

            String languageCode = Locale.CHINA.getLanguage();
            byte[] langBytes = languageCode.getBytes(Charset.forName("US-ASCII"));
            //这些为了兼容普通文本格式，英文采用US-ASCII编码，中文采用UTF-8编码
            byte[] textBytes = contentStr.getBytes(Charset.forName("UTF-8"));
            int utfBit = 0;

            // NDEF Text record layout: a status byte whose top bit selects the encoding (0 means
            // UTF-8) and whose low bits hold the language-code length, then the language code,
            // then the text. With "zh" and a 13-digit timestamp, the status is 2 and data is
            // 1+2+13 = 16 bytes.
            int status = utfBit + langBytes.length;
            byte[] data = new byte[1 + langBytes.length + textBytes.length];
            data[0] = (byte) status;
            System.arraycopy(langBytes, 0, data, 1, langBytes.length);
            System.arraycopy(textBytes, 0, data, 1 + langBytes.length, textBytes.length);

            NdefRecord ndefRecord1 = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], data);
            // An Android Application Record naming this package, so scanning the tag on a device
            // opens this app.
            NdefRecord ndefRecord2 = NdefRecord.createApplicationRecord(getPackageName());
            NdefMessage ndefMessage = new NdefMessage(new NdefRecord[]{ndefRecord1,ndefRecord2});

            // Try-with-resources closes the connection. Any exception, including from a tag that
            // has no Ndef support, leaves success false and shows the failure toast.
            try (Ndef ndef = Ndef.get(detectedTag)) {
                ndef.connect();
                ndef.writeNdefMessage(ndefMessage);
                success = true;
            } catch (Exception e) {
            }
            if (success){

                List<NfcTag> nfcList = this.nfcList;
                // Inserts before the placeholder and then shows that card. For [A, placeholder],
                // the list becomes [A, new, placeholder] and page 1 is shown.
                nfcList.add(nfcList.size()-1,new NfcTag(plan.getPid(), contentStr));
                showNfcPage(this.nfcList.size()-2);
                Toast.makeText(this, R.string.bind_success, Toast.LENGTH_SHORT).show();
                plan.setNfc(contentStr);
                //一次性弹窗
                if (PreferenceStore.preferences.getBoolean("nfc_hint",true)){
                    if (nfcHintDialog==null){
                        nfcHintDialog = new AlertDialog.Builder(this).setTitle("NFC")
                                .setMessage("NFC可快捷唤醒此计划" +
                                        "\n其它说明：" +
                                        "\n两次相同NFC计划自动完成;" +
                                        "\n不同NFC自动完成当前计划并切换执行新计划。")
                                .setPositiveButton("不再提醒", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PreferenceStore.preferences.edit().putBoolean("nfc_hint",false).apply();
                                    }
                                });
                    }
                    nfcHintDialog.show();

                }
            }else {
                Toast.makeText(this, R.string.bind_fail, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow leaves without saving; nothing in `plan` is persisted on this path.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }else if (item.getItemId() == R.id.save){
            // The name is trimmed, so whitespace-only input counts as empty and the screen stays
            // open.
            String name = editPlan.getText().toString().trim();
            if (TextUtils.isEmpty(name)){
                Toast.makeText(this, R.string.input_will_plan, Toast.LENGTH_SHORT).show();
                return true;
            }

            // Only new plans are checked for duplicate names. CheckNameRunnable receives a
            // one-element array so the worker can hand back a match, and join() blocks the UI
            // thread until the lookup ends.
            if (!editMode){
                Plan[] findPlan = {null};
                Thread t = new Thread(new CheckNameRunnable(this,findPlan,name));
                t.start();
                try {
                    t.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (findPlan[0] != null){
                    editPlan.setError(getString(R.string.name_repeat));
                    ToastUtil.show(getString(R.string.name_repeat));
                    return true;
                }
            }

            // The name is written only after validation, so a rejected save leaves `plan`
            // unchanged.
            plan.setName(name);

            // A non-cancelable loading dialog is shown before the save thread starts and is handed
            // to SavePlanRunnable along with the name.
            AlertDialog dialog = new AlertDialog.Builder(AddPlanMoreActivity.this)
                    .setView(LayoutInflater.from(AddPlanMoreActivity.this).inflate(R.layout.dialog_loading, null))
                    .setCancelable(false)
                    .create();
            dialog.show();

            new Thread(new SavePlanRunnable(this,dialog,name)).start();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5,
     * which truncates to 28px.
     */
    public int dpToPx(float dp) {
        return (int)(dp*getResources().getDisplayMetrics().density + 0.5f);
    }
    /**
     * Replaces the "add action" text with the removable label and closes the popup; callers pass
     * AppUtils.companyMessage of the current code.
     */
    public void showCompanyAction(String label){
        textCompanyAction.setVisibility(View.GONE);
        textCompanyActionRemove.setText(label);
        textCompanyActionRemove.setVisibility(View.VISIBLE);
        hideCompanyActionPopup();
    }

    /**
     * Re-setting the adapter rebuilds every page. This is needed because a PagerAdapter that does
     * not override getItemPosition keeps existing pages on notifyDataSetChanged, and each page
     * captured its position when it was built.
     */
    public final void showNfcPage(int nfcPage){
        viewPager.setAdapter(nfcPagerAdapter);
        viewPager.setCurrentItem(nfcPage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ImagePicker yields an empty or null path for results it does not handle or that were
        // cancelled; only a non-empty path updates the image, the plan and the remove button.
        String path = imagePicker.handleResult(requestCode, resultCode, data);
        if (!TextUtils.isEmpty(path)) {
            Glide.with(this).load(path).into(image);
            plan.setImagePath(path);
            showRemoveImage();
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_image:
                // The picker starts only after storage write permission is granted; a denial
                // leaves the screen unchanged.
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        imagePicker.start();
                    }

                    @Override
                    public void onDenied() {

                    }
                });

                break;
            case R.id.image_nfc_question:
                new AlertDialog.Builder(this)
                        .setTitle("关于NFC标签")
                        .setMessage("使用普通的Ntag213就好，可在线上购物App购买，如果要用在金属表面，那么可以购买抗金属类型的")
                        .setPositiveButton("嗯嗯",null)
                        .show();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public void onResume() {
        // Re-attaches the popup-opening listener built in setupChipListeners each time the screen
        // resumes.
        textCompanyAction.setOnClickListener(companyActionClickListener);
        super.onResume();
    }

    //隐藏关联操作弹窗
    public void hideCompanyActionPopup(){
        // Safe to call repeatedly: the flag makes later calls skip removeView, which is why
        // showCompanyAction and the option handlers can both call it.
        if (companyPopupShowing){
            windowManager.removeView(backKeyView);
        }
        companyPopupShowing = false;
    }

    public void setupChipListeners() {

        // Writes the chosen type into `plan`. The forward and tomato branches only change fields,
        // while the countdown branch also opens the duration picker.
        chipCheckedListener = new ChipGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(@NonNull ChipGroup chipGroup, int id) {
                String company;
                switch (id){
                    case R.id.chip_forward:
                        plan.setType(0);
                        company = plan.getCompany();
                        // Code "4" is set by the lock-screen dialog that ties lock length to the
                        // countdown; a forward plan has no countdown, so the action is cleared and
                        // the add prompt returns.
                        if (company.equals("4")){
                            plan.setCompany("");
                            textCompanyActionRemove.setVisibility(View.GONE);
                            textCompanyAction.setVisibility(View.VISIBLE);

                        }
                        break;
                    case R.id.chip_tomato:
                        plan.setType(1);
                        // Tomato plans always use a fixed 25 minutes.
                        plan.setMinutes(25);
                        break;
                    case R.id.chip_inverse:
                        plan.setType(2);
                        // 0 comes from a forward plan and 25 from a tomato plan, which would
                        // otherwise carry over as the countdown; either one falls back to 60.
                        if (countdownMinutes==0||countdownMinutes==25){
                            countdownMinutes = 60;
                        }
                        plan.setMinutes(countdownMinutes);
                        // The picker is created once and reused, so its start time comes from
                        // countdownMinutes only on first use and later opens keep the last state.
                        if (timePickerDialog==null){

                            timePickerDialog = new TimePickerDialog(AddPlanMoreActivity.this);
                            // The picker opens at the current countdown length.
                            timePickerDialog.hour = countdownMinutes / 60;
                            timePickerDialog.minute = countdownMinutes % 60;

                            // Each change updates the shared countdown, the plan's minutes and the
                            // chip label together.
                            timePickerDialog.setTimeListener(new TimePickerDialog.TimeListener() {
                                @Override
                                public void onTimeChanged(int minutes) {
                                    countdownMinutes = minutes;
                                    plan.setMinutes(countdownMinutes);
                                    updateCountdownText();
                                }
                            });
                        }
                        timePickerDialog.show();
                        updateCountdownText();

                        break;
                }
            }
        };
        chipGroup.setOnCheckedChangeListener(chipCheckedListener);

        // Replaces the onClick(this) registration from onCreate, so tapping the countdown chip
        // runs the countdown branch even when the chip is already checked and the group reports no
        // change.
        chipInverse.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                chipCheckedListener.onCheckedChanged(chipGroup, R.id.chip_inverse);
            }
        });

        // Clears the image to an empty path, not null, and swaps the remove icon back to the add
        // hint.
        imageRemove.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                showAddImageHint();
                plan.setImagePath("");
                image.setImageBitmap(null);
            }
        });

        // Restores the label for an action already stored on the plan, such as one from an edited
        // plan.
        if (!TextUtils.isEmpty(plan.getCompany())){
            textCompanyAction.setVisibility(View.GONE);
            textCompanyActionRemove.setText(AppUtils.companyMessage(plan.getCompany()));
            textCompanyActionRemove.setVisibility(View.VISIBLE);
        }

        // The right-hand drawable is the remove control; taps on other sides are ignored.
        textCompanyActionRemove.setDrawableClickListener(new DrawablesTextView.DrawableClickListener() {
            @Override
            public void onDrawableClick(Side target) {
                if (target == Side.RIGHT){
                    plan.setCompany("");
                    textCompanyActionRemove.setVisibility(View.GONE);
                    textCompanyAction.setVisibility(View.VISIBLE);
                }
            }
        });
        // Builds the action popup on each tap and adds it to the WindowManager as a full-screen
        // translucent sub-panel over the activity. Each option writes a company code into `plan`.
        companyActionClickListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                backKeyView = new FrameLayoutOfReceiveBackKeyEvent(AddPlanMoreActivity.this);

                View inflate = LayoutInflater.from(AddPlanMoreActivity.this).inflate(R.layout.dialog_company_action, null);

                backKeyView.addView(inflate);
                backKeyView.setOnBackKeyListener(new FrameLayoutOfReceiveBackKeyEvent.BackKeyListener() {
                    @Override
                    public boolean consumeBackKey() {
                        hideCompanyActionPopup();
                        return true;
                    }
                });

                windowManager = ((android.view.WindowManager) AddPlanMoreActivity.this.getSystemService(Context.WINDOW_SERVICE));

                android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
                layoutParams.packageName = AddPlanMoreActivity.this.getPackageName();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.format = PixelFormat.TRANSLUCENT;

                layoutParams.type = android.view.WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
                layoutParams.gravity = android.view.Gravity.LEFT | android.view.Gravity.TOP;

                windowManager.addView(backKeyView,layoutParams);

                // Set right after addView so hideCompanyActionPopup knows there is a view to
                // remove.
                companyPopupShowing = true;

                // Tapping the layout shell closes the popup without choosing an action.
                View layoutCompanyActionShell = inflate.findViewById(R.id.layout_shell);
                layoutCompanyActionShell.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        hideCompanyActionPopup();
                    }
                });

                TextView chooseApplication = inflate.findViewById(R.id.choose_application);
                chooseApplication.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        ToastUtil.showMessage("正在查询本机应用列表");
                        View loadingView = LayoutInflater.from(AddPlanMoreActivity.this).inflate(R.layout.dialog_progress, null);
                        AlertDialog progressDialog = new AlertDialog.Builder(AddPlanMoreActivity.this)
                                .setView(loadingView)
                                .show();
                        // The launcher-activity query runs on a worker thread while the progress
                        // dialog is shown; the chooser dialog is built back on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                List<ResolveInfo> queryIntentActivities
                                        = getPackageManager().queryIntentActivities(intent, 0);
                                PackageManager packageManager = getPackageManager();

                                String[] appNames = new String[queryIntentActivities.size()-1];
                                // When an entry belongs to this app it is removed and i steps
                                // back, so appNames[i] stays aligned with the shrunken list and
                                // the dialog's `which` indexes both.
                                for (int i=0;i<queryIntentActivities.size();i++){
                                    ResolveInfo resolveInfo = queryIntentActivities.get(i);
                                    if (resolveInfo.activityInfo.packageName.equals(getPackageName())){
                                        //去除本应用
                                        queryIntentActivities.remove(i);
                                        i--;
                                    }else {
                                        appNames[i] = resolveInfo.activityInfo.applicationInfo.loadLabel(packageManager).toString();
                                    }
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        new AlertDialog.Builder(AddPlanMoreActivity.this)
                                                .setTitle("请选择应用")
                                                .setSingleChoiceItems(appNames, -1, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ResolveInfo resolveInfo = queryIntentActivities.get(which);
                                                        String appName = resolveInfo.activityInfo.applicationInfo.loadLabel(packageManager).toString();
                                                        String packageName = resolveInfo.activityInfo.packageName;
                                                        Log.e("TAG","选择的应用名："+appName+"，包名："+packageName);
                                                        // Stored as "1,label,package"; the label is reloaded
                                                        // from the ResolveInfo instead of read from
                                                        // appNames.
                                                        plan.setCompany("1,"+appName+","+packageName);
                                                        showCompanyAction(AppUtils.companyMessage(plan.getCompany()));
                                                        dialog.dismiss();
                                                    }
                                                }).setNegativeButton(android.R.string.cancel,null).show();
                                    }
                                });


                            }
                        }).start();

                    }
                });

                TextView chooseLockPhone = inflate.findViewById(R.id.choose_lock_phone);
                chooseLockPhone.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        // Without every required permission, only the permission dialog opens and
                        // no lock action is set on this tap. If all permissions are granted by the
                        // time it is cancelled, a hint explains how to escape an accidental lock.
                        CompanyCheckPermissionDialog companyCheckPermissionDialog = new CompanyCheckPermissionDialog(AddPlanMoreActivity.this);
                        if (!companyCheckPermissionDialog.hasAllPermissions()){
                            companyCheckPermissionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (companyCheckPermissionDialog.hasAllPermissions()){
                                        new AlertDialog.Builder(AddPlanMoreActivity.this)
                                                .setTitle("若误点击锁机")
                                                .setMessage("若不小心执行了带锁机的计划，进入锁机界面后，在5秒内，连续点击日期三次可以解锁")
                                                .setPositiveButton(android.R.string.ok,null)
                                                .setNegativeButton(android.R.string.cancel,null)
                                                .show();
                                    }
                                }
                            });
                            companyCheckPermissionDialog.show();
                            return;
                        }

                        // For tomato and countdown plans the user chooses: OK stores "4" so the
                        // lock follows the countdown, while Cancel opens the picker, which stores
                        // "2,0". Forward plans go straight to the picker.
                        if (plan.getType()!=0){
                            //在此处做逻辑，弹出弹窗
                            new AlertDialog.Builder(AddPlanMoreActivity.this)
                                    .setTitle("锁机")
                                    .setMessage("因为本计划是倒计时计划，所以请问锁机时长是否要跟随倒计时的时间呢？")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            plan.setCompany("4");
                                            showCompanyAction(AppUtils.companyMessage(plan.getCompany()));
                                        }
                                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showTimePicker(AddPlanMoreActivity.this);
                                        }
                                    }).show();
                        }else {
                            showTimePicker(AddPlanMoreActivity.this);
                        }
                    }
                });

                TextView backHome = inflate.findViewById(R.id.choose_back_home);
                backHome.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        // Stores code "3". showCompanyAction already closes the popup, so the
                        // following hide call finds the flag cleared and does nothing.
                        plan.setCompany("3");
                        showCompanyAction(AppUtils.companyMessage(plan.getCompany()));
                        hideCompanyActionPopup();
                    }
                });

                TextView exitApp = inflate.findViewById(R.id.choose_exit_app);
                exitApp.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        // Stores code "5", handled the same way as the option above.
                        plan.setCompany("5");
                        showCompanyAction(AppUtils.companyMessage(plan.getCompany()));
                        hideCompanyActionPopup();
                    }
                });

            }
        };
        // Initial attach; onResume re-applies the same listener.
        textCompanyAction.setOnClickListener(companyActionClickListener);
    }

    public final void setupNfcPager() {
        // One page per nfcList entry, with the last position as the placeholder scan page.
        nfcPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return nfcList.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                NfcTag nfcTag = nfcList.get(position);
                View view = LayoutInflater.from(AddPlanMoreActivity.this).inflate(R.layout.item_nfc, container, false);
                ImageView imageRemove = view.findViewById(R.id.image_remove);
                imageRemove.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        ToastUtil.show("已删除");
                        // Removes by the position captured when the page was built, then rebuilds
                        // all pages and shows the card that moved into that slot.
                        nfcList.remove(position);
                        showNfcPage(position);
                    }
                });
                EditText editNfcName = view.findViewById(R.id.edit_text);
                // The placeholder page shows the scan instructions, cannot be edited and has no
                // remove button.
                if (position==nfcList.size()-1){
                    editNfcName.setText("手机开启NFC功能后，将NFC标签放入手机识别区域，将自动识别绑定");
                    editNfcName.setEnabled(false);
                    imageRemove.setVisibility(View.GONE);
                }else {
                    // A tag without a name shows a prompt to set an alias; a named tag shows its
                    // name.
                    if (TextUtils.isEmpty(nfcTag.name)){
                        editNfcName.setText("已绑定（点击可设置NFC别名）");
                        editNfcName.setEnabled(true);
                    }else {
                        editNfcName.setText(nfcTag.name);
                    }
                    imageRemove.setVisibility(View.VISIBLE);
                }
                // Attached after setText, so the prompt text is not copied into the tag; later
                // edits write straight into the NfcTag held in nfcList.
                editNfcName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        nfcTag.name = s.toString();
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // The page View itself is the key object returned by instantiateItem.
                return view == object;
            }
        };
        // Opens on the placeholder page, so the scan prompt is visible first.
        showNfcPage(nfcList.size()-1);
    }

    public void showAddImageHint() {
        // INVISIBLE keeps the remove icon's space in the layout, unlike the GONE used for the hint
        // in showRemoveImage.
        imageRemove.setVisibility(View.INVISIBLE);
        textAddImageHint.setVisibility(View.VISIBLE);
    }

    public void updateCountdownText() {
        // Splits the countdown into hours and minutes for the chip label; 125 shows as 2 hours 5
        // minutes between full-width parentheses.
        chipInverse.setText(getString(R.string.countdown)
                +"（"
                +countdownMinutes/60+getString(R.string.hours)
                +countdownMinutes%60+getString(R.string.minutes)
                +"）");
    }

    public void showRemoveImage() {
        // The counterpart of showAddImageHint, shown once an image path is set.
        imageRemove.setVisibility(View.VISIBLE);
        textAddImageHint.setVisibility(View.GONE);
    }
}
