package dispatch;

import android.view.View;

import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingItemInnerLayout;

/** 按 type 区分的点击：7 点整行即拨动这一行的开关 */
public final class IndexedClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public IndexedClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (type) {
            case 7:
                SettingItemInnerLayout layout = (SettingItemInnerLayout) target;
                layout.mSwitcherX.toggle();
                break;
        }
    }
}
