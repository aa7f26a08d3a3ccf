package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.VIPActivityUserRecommendActivity;

/** 会员活动：列出活动，点击打开活动页 */
public class VipActivityFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_activity, container, false);
        view.findViewById(R.id.view_item_user_recommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), VIPActivityUserRecommendActivity.class));
            }
        });
        return view;
    }
}
