package com.zenrefen.tomatotimetracker;

import androidx.annotation.Keep;

/** Switches the server hands out at start. */
@Keep
public class OnlineConfig {
    public boolean showOppoVIPLink;

    public boolean isShowOppoVIPLink() {
        return showOppoVIPLink;
    }
}
