package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment;

import com.zenrefen.tomatotimetracker.R;

/** 计划执行期间（默认）：计划自己没设时用的嘀嗒声、常亮、提示和翻页时钟 */
public class PlanExecutingConfigFragment extends SwitchPrefsFragment {
    @Override
    public int layoutId() {
        return R.layout.fragment_plan_executing_config;
    }

    @Override
    public Object[] keysAndDefaults() {
        return new Object[]{"play_ticking_hint", true, "keep_screen_on", false, "vibrate_hint", true, "calendar_style", false};
    }
}
