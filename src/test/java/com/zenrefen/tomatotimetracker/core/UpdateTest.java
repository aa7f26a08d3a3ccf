/*
 * Tests for the update flow: the forced-update screen that cannot be dismissed,
 * CompulsoryUpdateActivity downloading an APK through OkDownload from the stub server, and the
 * geometry of PercentCircleView. Setup gives the stub a zero-filled APK and a version offer, then
 * resets the process-wide download and FileProvider state that a real process would start without.
 * waitFor is shared with MainActivityTest and polls a condition while the main looper runs.
 */
package com.zenrefen.tomatotimetracker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.zenrefen.tomatotimetracker.OlderVersionNeedUpdateActivity;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.server.ServerHost;
import com.zenrefen.tomatotimetracker.server.Upgrade;
import com.zenrefen.tomatotimetracker.ui.updateui.CompulsoryUpdateActivity;
import com.zenrefen.tomatotimetracker.ui.updateui.PercentCircleView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * 3 × 1024 × 1024 = 3,145,728 bytes, which is exactly 3.0 MB, the size the update button is
     * expected to show.
     */
    private static final int APK_SIZE = 3 * 1024 * 1024;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        ServerHost.host = server.url();
        server.setApk(new byte[APK_SIZE]);
        server.setVersion(true, 99, "修复了计时的问题", server.apkUrl());
        // Android creates the download library's provider at process start; so does this, and
        // the library's singleton is dropped with the process.
        ReflectionHelpers.setStaticField(OkDownload.class, "singleton", null);
        // Robolectric does not start content providers by itself, so the provider is set up by
        // hand after OkDownload's singleton has been cleared.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // FileProvider keeps its roots per process; each test has a new data directory.
        ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
    }

    @After
    public void stopServer() {
        server.stop();
        ServerHost.host = null;
    }

    /**
     * Runs main-looper tasks and sleeps 20 ms per round for up to 10 s, so background work such as
     * server calls and downloads can finish and post back. The condition is checked once more at
     * the end, and a timeout fails the test with "timed out".
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void olderVersionScreenCannotBeDismissedAndOpensTheUpdate() throws Exception {
        OlderVersionNeedUpdateActivity activity =
                Robolectric.buildActivity(OlderVersionNeedUpdateActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请更新您的软件", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompulsoryUpdateActivity.class.getName(), next.getComponent().getClassName());
        Upgrade upgrade = (Upgrade) next.getSerializableExtra("upgrade");
        assertEquals(server.apkUrl(), upgrade.getDownloadUrl());
        assertEquals("修复了计时的问题", upgrade.getText());
    }

    /**
     * Builds the Upgrade directly instead of fetching it, so a test can point the download at any
     * URL.
     */
    private CompulsoryUpdateActivity startUpdate(String downloadUrl) {
        Upgrade upgrade = new Upgrade();
        upgrade.show = true;
        upgrade.text = "修复了计时的问题";
        upgrade.downloadUrl = downloadUrl;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompulsoryUpdateActivity.class)
                .putExtra("upgrade", upgrade);
        return Robolectric.buildActivity(CompulsoryUpdateActivity.class, intent).setup().get();
    }

    @Test
    public void downloadsTheApkWithProgressAndAsksToInstallIt() throws Exception {
        CompulsoryUpdateActivity activity = startUpdate(server.apkUrl());
        assertEquals("修复了计时的问题", activity.reasonText.getText().toString());
        // The size label appears only after the file size is known from the server, so the test
        // waits for it.
        waitFor(() -> activity.updateText.getText().toString().equals("更新，3.0MB"));

        // A device with room for the file.
        ShadowStatFs.registerStats(activity.getFilesDir(), 10000, 10000, 10000);
        activity.updateText.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_2).getVisibility());
        TextView status = activity.findViewById(R.id.text_download_status);
        // The wait also ends on the failure text, so a failed download fails at the assertions
        // below at once instead of waiting out the timeout.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || status.getText().toString().equals("下载失败"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(APK_SIZE, new File(activity.getFilesDir(), "app.apk").length());
        assertEquals(1f, ((PercentCircleView) activity.findViewById(R.id.percent_circle_view)).progress, 0f);
        assertEquals("下载完成", status.getText().toString());
    }

    @Test
    public void progressArcLiesOnTheGreyRing() {
        // A 300×300 layout gives onDraw real bounds. The Canvas subclass keeps the bounds of the
        // last circle and the last arc drawn, and the two rectangles must match so the arc lies on
        // the ring.
        PercentCircleView view = new PercentCircleView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 300, 300);
        RectF ring = new RectF(), arc = new RectF();
        view.onDraw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
            }

            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                arc.set(oval);
            }
        });
        assertEquals(ring, arc);
    }

    @Test
    public void failedDownloadOffersToRepeat() throws Exception {
        // The stub has no file at this path, so the download fails; the repeat button must become
        // visible and the status must show the failure text.
        CompulsoryUpdateActivity activity = startUpdate(server.url() + "files/missing.apk");
        ShadowStatFs.registerStats(activity.getFilesDir(), 10000, 10000, 10000);
        activity.updateText.performClick();
        View repeat = activity.findViewById(R.id.button_repeat_download);
        waitFor(() -> repeat.getVisibility() == View.VISIBLE);
        assertEquals("下载失败", ((TextView) activity.findViewById(R.id.text_download_status)).getText().toString());
    }
}
