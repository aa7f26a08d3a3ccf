package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment;

import com.zenrefen.tomatotimetracker.R;

/** 首页计划置顶排序：有截止时间的、暂停中的计划排在前面 */
public class PlanTopFragment extends SwitchPrefsFragment {
    @Override
    public int layoutId() {
        return R.layout.fragment_plan_top;
    }

    @Override
    public Object[] keysAndDefaults() {
        return new Object[]{"sort_deadline", true, "sort_pause", true};
    }
}
