/*
 * Reacts to the rest-interval slider by writing its new value into another preference's title and
 * setting a shared flag so the timer rereads the interval.
 */
package tools;

import androidx.preference.Preference;

import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingsActivity;

/** 拖动休息间隔后更新提示开关的标题，并让计时服务重新读取间隔 */
public class SeekBarSummaryListener implements Preference.OnPreferenceChangeListener {
    public final Preference preference;
    public final String format;

    public SeekBarSummaryListener(Preference preference, String format) {
        this.preference = preference;
        this.format = format;
    }

    @Override
    public boolean onPreferenceChange(Preference changed, Object newValue) {
        // format receives the new value as its only argument, so it needs a specifier that fits
        // that value, such as %s.
        preference.setTitle(String.format(format, newValue));
        SettingsActivity.State.restTimeChanged = true;
        // Returning true lets the new value be saved.
        return true;
    }
}
