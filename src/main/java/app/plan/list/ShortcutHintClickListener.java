/*
 * Writes true under show_short_cut_hint in the shared preferences whichever button triggered it;
 * apply saves the change in the background.
 */
package app.plan.list;

import android.content.DialogInterface;

import app.util.PreferenceStore;

/**
 * "不再提醒" of the shortcut hint.
 */
public class ShortcutHintClickListener implements DialogInterface.OnClickListener {
    public final PlanAdapter adapter;

    public ShortcutHintClickListener(PlanAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferenceStore.tomatoPrefs.edit().putBoolean("show_short_cut_hint", true).apply();
    }
}
