/*
 * Forces an app update: it shows the reason from the Upgrade extra. On tap it swaps the prompt
 * layout for a progress layout and passes the APK URL to startDownload, which queues a
 * one-connection download into the files directory with an UpdateDownloadListener updating the
 * progress views. The local name is the URL text after its last slash, and onCreate checks that
 * path first. If the file exists it triggers the tap at once; otherwise a background thread
 * fetches the size and posts it to the button label.
 */
package com.zenrefen.tomatotimetracker.ui.updateui;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.liulishuo.okdownload.DownloadTask;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.server.Upgrade;

import app.base.BaseActivity;

import download.UpdateDownloadListener;

import util.StatusBarHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class CompulsoryUpdateActivity extends BaseActivity {
    /*
    本类用于强制升级。
    */

    public TextView reasonText;
    public TextView updateText;
    /**
     * Read from the intent in onCreate and used again by the click handler and the size thread;
     * the intent must carry it, since it is never null-checked.
     */
    public Upgrade upgrade;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.transparentStatusBar = true;
        statusBarHelper.setContentView(R.layout.activity_compulsory_update);
        StatusBarHelper.Result result = statusBarHelper.apply();
        View layoutMain = findViewById(R.id.layout_main);
        // Top padding equals the status bar height only when content is drawn under the bar;
        // bottom padding is always 0.
        layoutMain.setPadding(layoutMain.getPaddingLeft(), result.underStatusBar ? StatusBarHelper.getStatusBarHeight(this) : 0, layoutMain.getPaddingRight(), 0);

        reasonText = findViewById(R.id.text_reason);
        updateText = findViewById(R.id.text_update);

        upgrade = (Upgrade) getIntent().getSerializableExtra("upgrade");

        if (!TextUtils.isEmpty(upgrade.getText())) {
            reasonText.setText(upgrade.getText());
        }

        updateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                View layout1 = findViewById(R.id.layout_1);
                View layout2 = findViewById(R.id.layout_2);
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.VISIBLE);

                startDownload(CompulsoryUpdateActivity.this, upgrade.getDownloadUrl());
            }
        });

        //此时可能不能网络问题不能知道文件大小。
        String downloadUrl = upgrade.getDownloadUrl();
        // This must match the path startDownload writes: a URL ending in /app/update.apk maps to
        // update.apk in getFilesDir, and a URL with no slash gives -1 + 1 = 0, which keeps the
        // whole URL as the name.
        if (new File(getFilesDir().getAbsolutePath() + File.separator + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1)).exists()) {
            // Skips the prompt; the download task then passes without fetching again, since the
            // file is already complete.
            updateText.callOnClick();
        } else {
            //当文件还未下载时，获得文件大小。
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        // Runs off the UI thread because the HEAD request blocks; a -1 result
                        // leaves the label as it is.
                        long size = fetchContentLength(CompulsoryUpdateActivity.this, new URL(upgrade.getDownloadUrl()));
                        if (size != -1) {
                            // Converts bytes to megabytes with one decimal: 5,242,880 bytes gives
                            // 5.0 and 1,572,864 gives 1.5.
                            @SuppressLint("DefaultLocale") String sizeText = String.format("%.1f", (float) size / 1024f / 1024f);

                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    updateText.setText("更新，" + sizeText + "MB");
                                }
                            });
                        }
                    } catch (MalformedURLException ignored) {
                    }
                }
            }).start();
        }
    }

    /**
     * Returns content-length in bytes, or -1 on any failure; a missing header makes parseLong
     * throw into the same catch. HEAD asks for headers only.
     */
    public static long fetchContentLength(CompulsoryUpdateActivity activity, URL url) {
        URLConnection connection = null;
        try {
            connection = url.openConnection();
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).setRequestMethod("HEAD");
            }

            String contentLengthHeader = connection.getHeaderField("content-length");
            return Long.parseLong(contentLengthHeader); // 以字节为单位
        } catch (Exception e) {
            e.toString();
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        return -1;
    }

    public static void startDownload(CompulsoryUpdateActivity activity, String downloadUrl) {
        PercentCircleView percentCircleView = activity.findViewById(R.id.percent_circle_view);
        TextView downloadStatus = activity.findViewById(R.id.text_download_status);
        FloatingActionButton repeatDownload = activity.findViewById(R.id.button_repeat_download);
        TextView textInstall = activity.findViewById(R.id.text_install);

        //设置下载
        String filename = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        // Callbacks arrive at most every 30 ms over one connection; an already completed file is
        // passed rather than fetched again.
        DownloadTask task = new DownloadTask.Builder(downloadUrl, Uri.fromFile(activity.getFilesDir()))
                .setMinIntervalMillisCallbackProcess(30)
                .setFilename(filename)
                .setPassIfAlreadyCompleted(true)
                .setConnectionCount(1)
                .build();
        UpdateDownloadListener downloadListener = new UpdateDownloadListener(activity, percentCircleView,
                downloadStatus, repeatDownload, textInstall);

        //加入下载队列：已完成或与已有任务冲突时不再加入
        task.enqueue(downloadListener);
    }
}
