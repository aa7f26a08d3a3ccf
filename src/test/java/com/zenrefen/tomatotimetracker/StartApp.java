/*
 * A Robolectric smoke run that starts the app the way a launcher would. It resolves the
 * MAIN/LAUNCHER activity through the package manager, then builds it and each activity it starts
 * in turn. The list of shown activities and ShadowDialog's list of shown dialogs are then used
 * twice: once to print the visible text and once to draw target/start.png. The main looper is
 * idled after each setup, so that posted work and follow-on starts land before the next step reads
 * them.
 */
package com.zenrefen.tomatotimetracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does: the Application from the manifest, then the MAIN/LAUNCHER
 * activity and what it starts. Prints what is on screen and saves target/start.png.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity finds the manifest's launcher entry within this package. Its class name
        // drives both the explicit component and Class.forName below.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(new ComponentName(app, launcher.activityInfo.name));

        List<Activity> shown = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        shown.add(activity);
        // Idling runs what the lifecycle posted, and that work may itself start more activities.
        shadowOf(Looper.getMainLooper()).idle();
        // Activities the launch starts come up on top, as Android starts them.
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each start is built once.
        // Because only the newest activity is asked, a chain A starts B starts C is followed one
        // step at a time.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shown.add(activity);
            shadowOf(Looper.getMainLooper()).idle();
        }

        for (Activity a : shown) {
            System.out.println("Activity " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : "")
                    + ", title: " + a.getTitle());
            printTexts(a.getWindow().getDecorView(), "  ");
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("Dialog:");
                printTexts(d.getWindow().getDecorView(), "  ");
            }
        }

        // Only the first, launcher activity is drawn. At w360dp and xhdpi's 2x scale, the root is
        // about 720 pixels wide.
        View root = shown.get(0).getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            View dv = d.getWindow().getDecorView();
            // Each showing dialog adds a black scrim at alpha 0x80 (about half) and is drawn
            // centred. For example, a 600-pixel-wide dialog on a 720-pixel root shifts (720-600)/2
            // = 60 pixels right. The save/restore pair undoes the translate before the next
            // dialog.
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Depth-first walk that prints non-empty text. isShown is false below any hidden ancestor, so
     * whole hidden subtrees are skipped. The indent never grows, so the output is a flat list.
     */
    private static void printTexts(View view, String indent) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
