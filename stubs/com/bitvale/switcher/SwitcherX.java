// Stands in for com.bitvale.switcher.SwitcherX (an animated switch library that is not served).
package com.bitvale.switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SwitcherX extends SwitchCompat {
    private Function1<Boolean, Unit> listener;

    public SwitcherX(Context context) {
        this(context, null);
    }

    public SwitcherX(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (listener != null) {
                    listener.invoke(checked);
                }
            }
        });
    }

    /**
     * withAnimation is ignored in this stub, while the library's SwitcherX animates the change
     * when it is true.
     */
    public void setChecked(boolean checked, boolean withAnimation) {
        setChecked(checked);
    }

    public void setOnCheckedChangeListener(Function1<Boolean, Unit> listener) {
        this.listener = listener;
    }
}
