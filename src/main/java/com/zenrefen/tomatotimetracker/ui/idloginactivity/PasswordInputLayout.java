/*
 * A FrameLayout subclass that can only be built from code through its single Context constructor.
 */
package com.zenrefen.tomatotimetracker.ui.idloginactivity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class PasswordInputLayout extends FrameLayout {

    public PasswordInputLayout(Context context) {
        super(context);

        new View(getContext());
    }

}
