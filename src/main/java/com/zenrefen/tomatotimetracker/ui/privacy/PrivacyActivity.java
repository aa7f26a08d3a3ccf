/*
 * Shows one of two bundled HTML documents in a WebView, chosen by the int extra "type". Value 1,
 * or a missing extra, loads the privacy policy, and 2 loads the user agreement, each with its own
 * toolbar title. The up arrow closes the screen.
 */
package com.zenrefen.tomatotimetracker.ui.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.zenrefen.tomatotimetracker.R;

import app.base.BaseActivity;

public class PrivacyActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy);
        Intent intent = getIntent();
        // Defaults to 1, so starting the activity without the extra shows the privacy policy.
        int which = intent.getIntExtra("type", 1);
        // Any other value matches no case: the layout is shown, but no action bar is set and no
        // page is loaded.
        switch (which) {
            case 1: {
                Toolbar toolbar = findViewById(R.id.toolbar);
                // The title is set before setSupportActionBar, so the action bar keeps it instead
                // of replacing it with the activity label.
                toolbar.setTitle("隐私协议");
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                WebView webView = findViewById(R.id.web_view);
                webView.loadUrl("file:///android_asset/privacy2.html");
                break;
            }
            case 2: {
                Toolbar toolbar = findViewById(R.id.toolbar);
                toolbar.setTitle("用户协议");
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                WebView webView = findViewById(R.id.web_view);
                webView.loadUrl("file:///android_asset/user_agreement.html");
                break;
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
