/*
 * Exposes a string produced by a native library, loaded once at class initialization.
 */
package com.zenrefen.tomatotimetracker.ui.purchaseactivity;

import androidx.annotation.Keep;

@Keep
public class ExtraString {
    static {
        System.loadLibrary("extra-string");
    }

    public static native String getExtraString();
}
