package app.base;

import android.os.Bundle;

import app.ui.listener2.ActivityStack;

import b.b.k.l;

public class BaseActivity extends l {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.INSTANCE.register(this);
        getClass().toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.INSTANCE.unregister(this);
    }
}
