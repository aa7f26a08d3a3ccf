package com.zenrefen.tomatotimetracker.ui.vipobtain;

import r8.b_2;

public final class SubscribeErrorCallback implements b_2 {
    @Override
    public void a(Object t) { ((Throwable) t).toString(); }
}
