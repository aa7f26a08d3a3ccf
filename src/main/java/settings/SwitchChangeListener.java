/*
 * Bridges a Kotlin one-argument callback to the row's OnCheckChangeListener, passing the new
 * checked state on.
 */
package settings;

import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingItemInnerLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** 开关被用户拨动时转给行的 OnCheckChangeListener */
public final class SwitchChangeListener implements Function1<Boolean, Unit> {
    public final SettingItemInnerLayout layout;

    public SwitchChangeListener(SettingItemInnerLayout layout) {
        this.layout = layout;
    }

    @Override
    public Unit invoke(Boolean checked) {
        // With no listener set on the row the change is dropped. Unit.INSTANCE is returned either
        // way because Function1 must return a value.
        if (layout.mOnCheckChangeListener != null) {
            layout.mOnCheckChangeListener.onCheckChanged(checked);
        }
        return Unit.INSTANCE;
    }
}
