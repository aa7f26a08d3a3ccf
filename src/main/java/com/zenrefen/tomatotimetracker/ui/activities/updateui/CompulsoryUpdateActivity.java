/*
 * Shows a compulsory update screen for the Upgrade passed in the intent under "upgrade" and
 * downloads its APK into the app's files directory. onCreate fills the reason text, then checks
 * whether a file named after the last segment of the download URL already exists there. If it
 * does, it triggers the update button's own click handler, which swaps the layouts and calls
 * startDownload. If not, a background thread asks for the file size with getFileSize and writes it
 * onto the button. startDownload binds a DownloadProgressListener to the progress views and queues
 * the task with OkDownload's dispatcher while holding the dispatcher's lock.
 */
package com.zenrefen.tomatotimetracker.ui.activities.updateui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.liulishuo.okdownload.OkDownload;
import com.zenrefen.tomatotimetracker.BaseActivity;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.server.Upgrade;

import download.DownloadProgressListener;
import g6.b_2;
import helper.ImmersiveHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Objects;

public class CompulsoryUpdateActivity extends BaseActivity {

    public static final int INITIAL_STATE = 0;
    public TextView textReason;
    public TextView updateText;
    /**
     * Set in onCreate and read later by the click handler and the size thread, so it must be
     * non-null before either runs.
     */
    public Upgrade upgrade;


    /**
     * Returns the content-length header as a long, or -1 on any exception, including a missing
     * header, because parseLong(null) throws. The connection is disconnected in finally on every
     * path.
     */
    public static long getFileSize(CompulsoryUpdateActivity activity, URL url) {
        URLConnection conn = null;
        try {
            conn = url.openConnection();

            // HEAD is used only for HTTP connections, so the size can be read without fetching the
            // body.
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).setRequestMethod("HEAD");
            }

            return Long.parseLong(conn.getHeaderField("content-length"));

        } catch (Exception e) {
            e.toString();
        } finally {
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
        return -1;
    }

    public static void startDownload(CompulsoryUpdateActivity context, String downloadUrl) {

        PercentCircleView percentCircleView = context.findViewById(R.id.percent_circle_view);
        TextView textDownloadStatus = context.findViewById(R.id.text_download_status);
        FloatingActionButton buttonRepeatDownload = context.findViewById(R.id.button_repeat_download);
        TextView textInstall = context.findViewById(R.id.text_install);

        // The file name is the text after the last "/", so "a/b/app.apk" gives "app.apk". With no
        // "/", lastIndexOf gives -1 and the whole string is used. onCreate derives the same name
        // to look for an existing file.
        String filename = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        Uri parentUri = Uri.fromFile(context.getFilesDir());

        b_2 task = new b_2(downloadUrl,
                parentUri,
                30,
                filename,
                true,
                1);

        DownloadProgressListener downloadProgressListener = new DownloadProgressListener(context,
                percentCircleView,
                textDownloadStatus,
                buttonRepeatDownload,
                textInstall);
        // The listener is stored on the task before the task reaches the dispatcher.
        task.q = downloadProgressListener;

        // 把任务交给 OkDownload 的调度器排队
        l6.b_2 dispatcher = OkDownload.a().a;
        dispatcher.h.incrementAndGet();
        // Every check and insert below runs under the dispatcher's monitor. dispatcher.h is raised
        // before this block and lowered after it.
        synchronized (dispatcher) {
            Objects.toString(task);
            if (!dispatcher.c(task)
                    && !dispatcher.d(task, dispatcher.b)
                    && !dispatcher.d(task, dispatcher.c)
                    && !dispatcher.d(task, dispatcher.d)) {
                int readySize = dispatcher.b.size();
                dispatcher.a(task);
                // dispatcher.b is sorted only when dispatcher.a(task) changed its size.
                if (readySize != dispatcher.b.size()) {
                    Collections.sort(dispatcher.b);
                }
            }
        }
        dispatcher.h.decrementAndGet();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersiveHelper immersiveHelper = ImmersiveHelper.getInstance(this);
        immersiveHelper.immersive = true;
        immersiveHelper.setContentView(R.layout.activity_compulsory_update);
        ImmersiveHelper.StatusBarConfig statusBarConfig = immersiveHelper.getConfig();

        View layoutMain = findViewById(R.id.layout_main);
        // The top padding is the status bar height when immersive config is enabled, otherwise 0.
        // The bottom padding is forced to 0.
        layoutMain.setPadding(layoutMain.getPaddingLeft(),
                (statusBarConfig.enabled ? ImmersiveHelper.getStatusBarHeight(this) : 0), layoutMain.getPaddingRight(), 0);

        textReason = findViewById(R.id.text_reason);
        updateText = findViewById(R.id.text_update);

        upgrade = (Upgrade) getIntent().getSerializableExtra("upgrade");

        String upgradeText = upgrade.getText();
        // A null or empty text leaves the layout's default reason in place.
        if (!TextUtils.isEmpty(upgradeText)) {
            textReason.setText(upgradeText);
        }

        // Hides the first layout and shows the progress layout before starting the download.
        updateText.setOnClickListener(v -> {
            View layout1 = findViewById(R.id.layout_1);
            View layout2 = findViewById(R.id.layout_2);
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.VISIBLE);

            startDownload(CompulsoryUpdateActivity.this, upgrade.getDownloadUrl());

        });

        String apkFileName = upgrade.getDownloadUrl();
        File apkFile = new File(getFilesDir().getAbsolutePath() + File.separator + apkFileName.substring(apkFileName.lastIndexOf("/") + 1));
        // The path matches the file name that startDownload saves to, so a file that is already
        // present goes straight to the download view.
        if (apkFile.exists()) {
            updateText.callOnClick();
        } else {
            upgrade.getDownloadUrl();
            // The network call runs off the main thread, because Android forbids network access on
            // the UI thread.
            new Thread(() -> {
                String downloadUrl = upgrade.getDownloadUrl();
                try {
                    URL url = new URL(downloadUrl);
                    long fileSize = getFileSize(this, url);
                    // On failure (-1) the button keeps its original text.
                    if (fileSize != -1) {
                        // For example, a content length of 5242880 gives 5120 KB, then 5.0 MB, and
                        // the button shows "更新，5.0MB".
                        float fileSizeKB = (fileSize / 1024.0f);
                        float fileSizeMB = (fileSizeKB / 1024.0f);
                        String fileSizeStr = String.format("%.1f", fileSizeMB);
                        // The view can only be changed on the UI thread, so the label is posted
                        // back to it.
                        runOnUiThread(() -> {
                            updateText.setText("更新，" + fileSizeStr + "MB");
                        });
                    }
                } catch (MalformedURLException e) {
                    // 地址无效时不显示大小
                }
            }).start();
        }
    }


}
