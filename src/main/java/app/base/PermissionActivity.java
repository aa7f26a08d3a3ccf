/*
 * Runs one runtime-permission request at a time and reports its outcome through a callback.
 * requestPermission stores the permission and callback, then either asks the system or reports a
 * grant at once. onRequestPermissionsResult reports a grant through the same callback. On a denial
 * it shows a dialog that either asks again, when the system says a rationale should be shown, or
 * sends the user to the app's settings page. A later call overwrites the stored permission and
 * callback, so only the latest request is answered.
 */
package app.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenrefen.tomatotimetracker.R;

public class PermissionActivity extends ThemedActivity {
    /**
     * onDenied is called only when the user cancels the follow-up dialog, not directly on a
     * refused grant.
     */
    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

    public PermissionCallback callback;
    public String permission;

    /**
     * The callback must be non-null, since both paths call it without a check; a permission that
     * is already granted calls onGranted synchronously, before this method returns.
     */
    public void requestPermission(String permission, PermissionCallback callback) {
        this.permission = permission;
        this.callback = callback;
        // WRITE_EXTERNAL_STORAGE is declared up to SDK 28 only; later systems need no grant.
        if (!(Build.VERSION.SDK_INT > Build.VERSION_CODES.P && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) && ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the only code the result handler reacts to; results with any other
            // code go to the superclass and nothing else.
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        } else callback.onGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty grantResults array, which the system can deliver when the request is
            // interrupted, is handled as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onGranted();
            } else {
                AlertDialog.Builder builder;
                DialogInterface.OnClickListener negativeListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onDenied();
                            }
                        };
                // Ask again if a rationale should be shown, otherwise point to the app settings.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    builder = new AlertDialog.Builder(this)
                            .setTitle(R.string.hint)
                            .setMessage(R.string.permission_message_01)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Asking again uses the same code 1, so its result comes back
                                    // through this method and can show the dialog again.
                                    ActivityCompat.requestPermissions(
                                            PermissionActivity.this,
                                            new String[]{permission},
                                            1
                                    );
                                }
                            });
                    builder.setNegativeButton(android.R.string.cancel, negativeListener)
                            .create().show();
                } else {
                    builder = new AlertDialog.Builder(this)
                            .setTitle(R.string.hint)
                            .setMessage(R.string.permission_message_02)
                            .setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens this app's details page in system settings. Nothing
                                    // waits for a result here, so neither callback method fires on
                                    // this path.
                                    dialog.dismiss();
                                    Uri uri = Uri.parse("package:" + getPackageName());
                                    Intent intent = new Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            uri
                                    );
                                    startActivity(intent);
                                }
                            });
                    builder.setNegativeButton(android.R.string.cancel, negativeListener)
                            .create().show();
                }
            }
        }
    }

}
