/*
 * A custom settings row with a title, an optional description line, an optional SwitcherX switch
 * and a divider line, all configured from sili_* XML attributes. The constructor inflates the row
 * layout into itself and reads those attributes. It installs a SwitchChangeListener on the switch
 * and, when the switch is shown, an IndexedClickListener (index 7) on the whole row. setCheck
 * changes the switch state without firing that listener by swapping in a NoOpCheckedListener for
 * the duration of the call.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bitvale.switcher.SwitcherX;
import com.zenrefen.tomatotimetracker.R;

import dispatch.IndexedClickListener;

import settings.NoOpCheckedListener;
import settings.SwitchChangeListener;

/**
 * 包含switch组件
 */
public class SettingItemInnerLayout extends FrameLayout {
    public final SwitcherX mSwitcherX;
    public final TextView mTvName;
    public final TextView mTvNameDesc;
    /**
     * Set only inside the constructor's try block; if attribute reading throws, it stays null and
     * setCheck reinstalls null after its update.
     */
    public SwitchChangeListener mOnCheckedChangeListener;

    /**
     * Only stored by this class; outside code supplies it through setOnCheckChangeListener.
     */
    public OnCheckChangeListener mOnCheckChangeListener;

    public SettingItemInnerLayout(Context context) {
        // With null attributes every sili_* value takes its default, so the switch is hidden and
        // the row gets no click listener.
        this(context, null);
    }

    public SettingItemInnerLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Attaching to this view makes the inflated children its own, which is what lets the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_setting_item_inner, this, true);

        mSwitcherX = findViewById(R.id.switcher);
        mTvName = findViewById(R.id.text_name);
        mTvNameDesc = findViewById(R.id.text_name_desc);
        View mTvLine = findViewById(R.id.view_line);

        // Any exception here is swallowed, so the row keeps its inflated defaults and gets no
        // listeners.
        try {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.SettingItemInnerLayout, 0, 0);
            String name = a.getString(R.styleable.SettingItemInnerLayout_sili_name);
            String nameDesc = a.getString(R.styleable.SettingItemInnerLayout_sili_nameDesc);
            // sili_switch decides two things: whether the switch is visible and whether tapping
            // the row is handled.
            boolean checked = a.getBoolean(R.styleable.SettingItemInnerLayout_sili_switch, false);
            boolean tvLine = a.getBoolean(R.styleable.SettingItemInnerLayout_sili_line, false);

            a.recycle();

            mTvName.setText(name);
            // With an empty or missing description, the description view keeps whatever visibility
            // the inflated layout gave it.
            if (!TextUtils.isEmpty(nameDesc)) {
                mTvNameDesc.setVisibility(VISIBLE);
                mTvNameDesc.setText(nameDesc);
            }

            // INVISIBLE rather than GONE keeps the space of the hidden switch and divider, so rows
            // line up whether or not they show them.
            mSwitcherX.setVisibility(checked ? VISIBLE : INVISIBLE);
            mTvLine.setVisibility(tvLine ? VISIBLE : INVISIBLE);

            mOnCheckedChangeListener = new SwitchChangeListener(this);
            mSwitcherX.setOnCheckedChangeListener(mOnCheckedChangeListener);

            if (checked) {
                setOnClickListener(new IndexedClickListener(7, this));
            }

        } catch (Exception ignored) {

        }
    }

    public interface OnCheckChangeListener {
        void onCheckChanged(boolean checked);
    }

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        mOnCheckChangeListener = onCheckChangeListener;
    }

    /**
     * Returns the current text even while the description view is not visible.
     */
    public String getNameDesc() {
        return mTvNameDesc.getText().toString();
    }

    /**
     * Swapping in the no-op listener first means a state set from code is not reported as a user
     * change. The saved mOnCheckedChangeListener is put back afterwards.
     */
    public void setCheck(boolean checked){
        mSwitcherX.setOnCheckedChangeListener(new NoOpCheckedListener());
        mSwitcherX.setChecked(checked,false);
        mSwitcherX.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    public void setNameDesc(String desc){
        mTvNameDesc.setText(desc);
    }

    public void setTitleTextColor(int color){
        mTvName.setTextColor(color);
    }
}
