package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment;

import androidx.fragment.app.Fragment;

/** 定时锁机（本地）页；页面本身在锁机部分 */
public class LockTimeHelper extends Fragment {
}
