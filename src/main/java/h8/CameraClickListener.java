package h8;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.zenrefen.tomatotimetracker.ui.windowtimeactivity.WindowAccessibilityService;

/**
 * Camera icon on the lock overlay: opens the camera, which the lock lets through.
 */
public class CameraClickListener implements View.OnClickListener {
    public final WindowAccessibilityService service;

    public CameraClickListener(WindowAccessibilityService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        service.dismissWindow();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }
}
