package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.SettingItemInnerLayout;

import app.util.PreferenceStore;

/** 一页开关：每行的开关存到默认设置里与行同名（view_item_<key>）的键 */
public abstract class SwitchPrefsFragment extends Fragment {
    public abstract int layoutId();

    /** 每个键和它没存过时的值 */
    public abstract Object[] keysAndDefaults();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId(), container, false);
        Object[] keys = keysAndDefaults();
        for (int i = 0; i < keys.length; i += 2) {
            final String key = (String) keys[i];
            SettingItemInnerLayout item = view.findViewById(getResources().getIdentifier("view_item_" + key, "id", getContext().getPackageName()));
            item.setCheck(PreferenceStore.defaultPrefs.getBoolean(key, (Boolean) keys[i + 1]));
            item.setOnCheckChangeListener(new SettingItemInnerLayout.OnCheckChangeListener() {
                @Override
                public void onCheckChanged(boolean checked) {
                    PreferenceStore.defaultPrefs.edit().putBoolean(key, checked).apply();
                }
            });
        }
        return view;
    }
}
