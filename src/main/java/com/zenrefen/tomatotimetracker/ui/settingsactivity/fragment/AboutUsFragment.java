/*
 * Shows the app name followed by the installed version name, and opens the privacy screen when its
 * row is tapped.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrefen.tomatotimetracker.R;

/** 关于我们：软件名和版本，隐私政策 */
public class AboutUsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        // Stays empty if the package lookup fails, in which case the label falls back to the app
        // name alone.
        String version = "";
        try {
            // versionName can be null when the package declares none, which is why the label also
            // checks for null.
            version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ((TextView) view.findViewById(R.id.text_version)).setText(getString(R.string.app_name) + " " + (version == null ? "" : version));
        view.findViewById(R.id.text_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy screen is started by a class-name string, so renaming that activity
                // is not caught at compile time.
                startActivity(new Intent().setClassName(getContext(), "com.zenrefen.tomatotimetracker.ui.privacy.PrivacyActivity"));
            }
        });
        return view;
    }
}
