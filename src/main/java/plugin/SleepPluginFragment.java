package plugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrefen.tomatotimetracker.R;

/** 添加插件页：睡眠记录 */
public class SleepPluginFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plugin, container, false);
        ((TextView) view.findViewById(R.id.text_desc)).setText("睡觉时自动记录睡眠的时间。");
        view.findViewById(R.id.text_choose_app).setVisibility(View.GONE);
        return view;
    }
}
