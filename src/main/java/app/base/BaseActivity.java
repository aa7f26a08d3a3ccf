/*
 * Base activity that registers each instance with the shared ActivityStack right after creation
 * and unregisters it on destroy, so the stack holds only activities that have not yet been
 * destroyed.
 */
package app.base;

import android.os.Bundle;

import app.ui.listener2.ActivityStack;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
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
