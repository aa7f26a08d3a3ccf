package com.zenrefen.tomatotimetracker.server;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * The version file of the update host: whether to offer the update, its version code, the text to
 * show and the APK to download.
 */
@Keep
public class Upgrade implements Serializable {
    public boolean show;
    public int versioncode;
    public String text;
    public String downloadUrl;

    public boolean isShow() {
        return show;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public String getText() {
        return text;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
