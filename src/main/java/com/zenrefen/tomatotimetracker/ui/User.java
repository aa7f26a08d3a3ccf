package com.zenrefen.tomatotimetracker.ui;

import androidx.annotation.Keep;

/** The logged-in account as the server sends it; AccountHelper.saveUser keeps it in the prefs. */
@Keep
public class User {
    public long id;
    public String token;
    public String nickName;
    public String avatar;
    public String phoneNumber;
    /** Digest of the password, empty when none is set. */
    public String password;
    public long subscribeExpireTime;
}
