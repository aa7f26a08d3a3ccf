package app.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.zenrefen.tomatotimetracker.R;

public class PermissionActivity extends ThemedActivity {
    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

    public PermissionCallback callback;
    public String permission;

    public void requestPermission(String permission, PermissionCallback callback) {
        this.permission = permission;
        this.callback = callback;
        if (b.h.e.a_2.a(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            b.h.d.a_2.a(this, new String[]{permission}, 1);
        } else callback.onGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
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
                if (b.h.d.a_2.a(this, permission)) {
                    builder = new AlertDialog.Builder(this)
                            .b(R.string.hint)
                            .a(R.string.permission_message_01)
                            .b(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    b.h.d.a_2.a(
                                            PermissionActivity.this,
                                            new String[]{permission},
                                            1
                                    );
                                }
                            });
                    builder.a(android.R.string.cancel, negativeListener)
                            .a().show();
                } else {
                    builder = new AlertDialog.Builder(this)
                            .b(R.string.hint)
                            .a(R.string.permission_message_02)
                            .b(R.string.go, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Uri uri = Uri.parse("package:" + getPackageName());
                                    Intent intent = new Intent(
                                            "android.settings.APPLICATION_DETAILS_SETTINGS",
                                            uri
                                    );
                                    startActivity(intent);
                                }
                            });
                    builder.a(android.R.string.cancel, negativeListener)
                            .a().show();
                }
            }
        }
    }

}
