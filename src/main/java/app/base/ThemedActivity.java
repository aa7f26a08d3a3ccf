/*
 * Adds window styling on top of the NFC-enabled base activity. It is applied once in onCreate: the
 * status-bar icon style follows the night-mode setting on API 23 and later, and the window
 * background is set to white.
 */
package app.base;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

public class ThemedActivity extends NfcActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dark status bar icons when not in night mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only an explicit "night no" sets the flag; an undefined night mode keeps the default
            // icons.
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        // The white background is set on every API level and in night mode too.
        getWindow().setBackgroundDrawableResource(android.R.color.white);
    }

}
