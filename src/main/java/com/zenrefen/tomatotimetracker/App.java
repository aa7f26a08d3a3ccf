/*
 * Starts the app: publishes the application context and this instance in static fields, sets up
 * the preference files and registers ActivityCounter for activity lifecycle callbacks. It also
 * installs a crash handler that writes the stack trace to files/bug.txt, stores that path under
 * have_bug in the "tomato" prefs and then passes the crash to the handler that was there before.
 */
package com.zenrefen.tomatotimetracker;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import app.base.ActivityCounter;
import app.util.PreferenceStore;

public class App extends Application {
    public static Context context;
    public static Context appContext;
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        context = appContext = getApplicationContext();
        instance = this;
        // Must come before the handler below, which writes through PreferenceStore.tomatoPrefs.
        PreferenceStore.init(this);
        // 崩溃时把堆栈写进文件，下次启动由 MainActivity 读取 have_bug 展示
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // Overwritten on each crash, so it holds only the latest trace.
            File file = new File(getFilesDir(), "bug.txt");
            try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
                e.printStackTrace(writer);
                // commit writes synchronously, so the key is on disk before the process dies;
                // apply might not finish.
                PreferenceStore.tomatoPrefs.edit().putString("have_bug", file.getAbsolutePath()).commit();
            } catch (Exception ignored) {
            }
            // Passes the crash on, so the previous default behaviour still runs.
            if (defaultHandler != null) defaultHandler.uncaughtException(thread, e);
        });
        registerActivityLifecycleCallbacks(new ActivityCounter());
    }
}
