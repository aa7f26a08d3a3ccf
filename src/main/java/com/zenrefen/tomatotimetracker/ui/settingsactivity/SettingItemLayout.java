/*
 * A custom settings row showing an icon, a name, a status text and a divider line, taken from
 * sil_* XML attributes when the view is built. In night mode the icon is tinted a fixed grey.
 * Callers later change only the status text, through setStatus.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenrefen.tomatotimetracker.R;

public class SettingItemLayout extends FrameLayout {
    public final TextView mTvStatus;

    public SettingItemLayout(Context context) {
        this(context, null);
    }

    /**
     * The two-argument constructor does all the work; the one-argument form passes null
     * attributes, so the sil_* values take their defaults.
     */
    public SettingItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_setting_item,
                this, true);

        AppCompatImageView imgIcon = findViewById(R.id.view_icon);
        TextView tvName = findViewById(R.id.text_name);
        mTvStatus = findViewById(R.id.text_status);
        View mTvLine = findViewById(R.id.view_line);

        // Exceptions are swallowed, leaving the inflated defaults.
        try {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.SettingItemLayout, 0, 0);
            int icon = a.getResourceId(R.styleable.SettingItemLayout_sil_icon, -1);
            String name = a.getString(R.styleable.SettingItemLayout_sil_name);
            String status = a.getString(R.styleable.SettingItemLayout_sil_status);
            boolean tvLine = a.getBoolean(R.styleable.SettingItemLayout_sil_line, false);

            a.recycle();

            imgIcon.setImageResource(icon);

            // The night-mode check runs once, at construction, so the tint matches the
            // configuration the view was created under.
            if ((getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                imgIcon.setColorFilter(Color.parseColor("#989fa6"));
            }

            tvName.setText(name);
            mTvStatus.setText(status);
            mTvLine.setVisibility(tvLine ? VISIBLE : INVISIBLE);
        } catch (Exception ignored) {

        }
    }

    /**
     * Null or empty hides the status with INVISIBLE and leaves its old text in place. For example,
     * SettingsActivity2 passes null once a backup file exists, and "未备份" when there is none.
     */
    public void setStatus(String status) {
        if (TextUtils.isEmpty(status)) {
            mTvStatus.setVisibility(INVISIBLE);
        } else {
            mTvStatus.setVisibility(VISIBLE);
            mTvStatus.setText(status);
        }
    }
}
