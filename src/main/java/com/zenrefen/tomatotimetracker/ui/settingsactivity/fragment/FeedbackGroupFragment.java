/*
 * Makes three rows copy a fixed group number or contact address to the clipboard when tapped, then
 * confirms with a toast.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenrefen.tomatotimetracker.R;

import toast.ToastUtil;

/** 加入反馈群：点击复制群号或邮箱 */
public class FeedbackGroupFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback_group, container, false);
        copyOnClick(view.findViewById(R.id.text_feedback_group_ui), "100000001");
        copyOnClick(view.findViewById(R.id.text_feedback_group_bug), "100000002");
        copyOnClick(view.findViewById(R.id.text_communication), "feedback@tomato.example");
        return view;
    }

    /**
     * Attaches a click listener that puts text on the clipboard as plain text labelled feedback,
     * replacing whatever was there before.
     */
    public void copyOnClick(View view, final String text) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("feedback", text));
                ToastUtil.show("已复制");
            }
        });
    }
}
