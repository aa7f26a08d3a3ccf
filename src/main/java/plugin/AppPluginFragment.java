package plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.addpluginactivity.ChooseAppActivity;

/** 添加插件页：打开应用时记录。点"选择应用"去选，选中的应用显示在按钮上 */
public class AppPluginFragment extends Fragment {
    public TextView chooseAppText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plugin, container, false);
        ((TextView) view.findViewById(R.id.text_desc)).setText("打开所选应用时自动开始记录所选计划的时间。");
        chooseAppText = view.findViewById(R.id.text_choose_app);
        chooseAppText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getContext(), ChooseAppActivity.class), 1);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            chooseAppText.setText(data.getStringExtra("appName"));
        }
    }
}
