/*
 * Starts a system pick for any image type and, when the result comes back, copies the picked
 * content into an images folder under the app's files directory. The caller must route
 * onActivityResult to handleResult, which matches on REQUEST_CODE and returns the copy's absolute
 * path.
 */
package app.tomato.base.ui.addplan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image from the gallery and copies it into the app's files, returning the copy's path.
 */
public class ImagePicker {
    public static final int REQUEST_CODE = 1001;
    public final Activity activity;
    public final String authority;

    public ImagePicker(Activity activity, String authority) {
        this.activity = activity;
        this.authority = authority;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Returns null for other requests, a cancelled pick or an image that cannot be read.
     */
    public String handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        // mkdirs does nothing when the folder already exists; its result is not checked, and a
        // missing folder then makes FileOutputStream throw into the catch below.
        File dir = new File(activity.getFilesDir(), "images");
        dir.mkdirs();
        // Named by the current millisecond with a .jpg ending whatever the source type, e.g.
        // <millis>.jpg.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
