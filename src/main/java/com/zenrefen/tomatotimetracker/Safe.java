/*
 * Binds a native signature check from the safe library, which is loaded when the class
 * initializes.
 */
package com.zenrefen.tomatotimetracker;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public class Safe {

    static {
        System.loadLibrary("safe");
    }

    public static native void signatureVerification(Context context);

}
