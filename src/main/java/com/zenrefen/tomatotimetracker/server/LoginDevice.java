package com.zenrefen.tomatotimetracker.server;

import androidx.annotation.Keep;

/** A device the account is logged in on. */
@Keep
public class LoginDevice {
    public long id;
    public String name;
    public long loginTime;

    public String getName() {
        return name;
    }

    public long getLoginTime() {
        return loginTime;
    }
}
