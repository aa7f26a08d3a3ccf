/*
 * Shows one image file full screen over a window background that fades in, and animates the
 * PhotoView out of the thumbnail geometry passed in the intent. onCreate starts the fade, loads
 * the file named by the "image_path" extra into the PhotoView through Glide, and starts the enter
 * animation from the "info" ImageInfo. On back, onBackPressed fades the background out. When the
 * view is initialized, it also drives the view's Transform back toward that same ImageInfo
 * geometry, and it then posts finishRunnable. The fades and the enter animation each last 200 ms.
 */
package com.zenrefen.tomatotimetracker.ui.activities.homeplanfragment;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.zenrefen.tomatotimetracker.BaseActivity2;
import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.ui.widgets.photoview.ClipRunnable;
import com.zenrefen.tomatotimetracker.ui.widgets.photoview.PhotoView;

import java.io.File;

import helper.ImmersiveHelper;
import photo.ImageInfo;
import touch.OutsideTouchAction;

public class ReadImageWithAnimActivity extends BaseActivity2 {

    public static final int DEFAULT_FLAG = 0;
    
    /**
     * Runnable handed to a Handler in onBackPressed and delayed until the exit animation has had
     * time to run.
     */
    public final androidx.activity.b_2 finishRunnable = new androidx.activity.b_2(10, this);

    /**
     * Geometry of the source thumbnail, read from the "info" extra. onCreate animates from it and
     * onBackPressed animates back to it, so it must be set before back is pressed.
     */
    public ImageInfo imageInfo;
    public PhotoView photoView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersiveHelper immersiveHelper = ImmersiveHelper.of(this);
        immersiveHelper.immersive = true;
        immersiveHelper.setContentView(R.layout.activity_read_image_with_anim);
        immersiveHelper.apply();

        // Fades from transparent to dimmed, in step with the 200 ms enter animation set below.
        fadeWindowBackground(0.0f, 1.0f);

        photoView = findViewById(R.id.image);
        photoView.enabled = true;

        // A missing extra gives null here, and new File(null) then throws NullPointerException.
        String imagePath = getIntent().getStringExtra("image_path");
        com.bumptech.glide.n_2 requestManager = com.bumptech.glide.b_2.b(ReadImageWithAnimActivity.this)
                .c(ReadImageWithAnimActivity.this);
        c4.a_2 requestBuilder = new com.bumptech.glide.m_2<Drawable>(
                requestManager.a, requestManager, Drawable.class, requestManager.b)
                .B(new File(imagePath));
        ((com.bumptech.glide.m_2) requestBuilder.k(u3.l_2.b, new u3.i_2(0), true)).z(photoView);

        imageInfo = getIntent().getParcelableExtra("info");
        // The view starts from the thumbnail's rect, so the image appears to grow out of it.
        photoView.animateFrom(imageInfo);
        photoView.setAnimaDuring(200);
        photoView.setTouchOutsideImageListener(new OutsideTouchAction(9, this));
    }

    /**
     * Animates the window background alpha over 200 ms: passing 0 to 1 dims the window, and 1 to 0
     * clears it again.
     */
    public final void fadeWindowBackground(float from, float to) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (float) animation.getAnimatedValue();
                String hexString = "000000";
                long alpha = Long.parseLong(hexString, 16);
                // The parsed hex string supplies the low 24 colour bits, and the animated factor
                // sets the top alpha byte, capped at 60% of 255. Factor 1.0 gives 153, and factor
                // 0.5 gives (long) 76.5 = 76.
                alpha |= (long) (0.6f * 255 * factor) << 24;
                getWindow().setBackgroundDrawable(new ColorDrawable((int) alpha));
            }
        });
        valueAnimator.start();
    }

    @Override
    public final void onBackPressed() {
        fadeWindowBackground(1.0f, 0.0f);

        PhotoView view = photoView;
        ImageInfo info = imageInfo;
        androidx.appcompat.widget.z0_2 completeCallback = new androidx.appcompat.widget.z0_2(10, this);
        // Without an initialized view none of the exit transform runs; only the fade and the
        // delayed finishRunnable happen.
        if (view.initialized) {
            PhotoView.Transform transform = view.transform;
            // Stops any running transform so the new translate, scale and rotate scrollers start
            // from the current state. Pan offsets are cleared because the translate below is
            // measured from the image centre.
            transform.stop();
            view.translateX = 0;
            view.translateY = 0;
            RectF targetRect = info.rect;
            float targetCenterX = targetRect.width() / 2.0f + targetRect.left;
            float targetCenterY = targetRect.height() / 2.0f + targetRect.top;
            PointF scaleCenter = view.scaleCenter;
            RectF imageRect = view.imageRect;
            scaleCenter.set(imageRect.width() / 2.0f + imageRect.left,
                    imageRect.height() / 2.0f + imageRect.top);
            view.rotateCenter.set(scaleCenter);
            Matrix animMatrix = view.animMatrix;
            // Rotate back to the upright position to measure the target scale
            animMatrix.postRotate(-view.degrees, scaleCenter.x, scaleCenter.y);
            RectF baseRect = view.baseRect;
            // With the rotation undone, baseRect maps to the upright image rect, so the width and
            // height ratios below compare like with like.
            animMatrix.mapRect(imageRect, baseRect);
            RectF targetImageRect = info.imageRect;
            float scaleX = targetImageRect.width() / baseRect.width();
            float scaleY = targetImageRect.height() / baseRect.height();
            // The larger ratio wins so the image covers the target. A 200x100 target over a
            // 400x400 base gives 0.5 and 0.25, so the scale is 0.5.
            float targetScale = scaleX > scaleY ? scaleX : scaleY;
            // Reapplies the rotation so imageRect again matches what is on screen before the
            // animation starts.
            animMatrix.postRotate(view.degrees, scaleCenter.x, scaleCenter.y);
            animMatrix.mapRect(imageRect, baseRect);
            // Java's % keeps the sign, so degrees ends up strictly between -360 and 360 before the
            // rotate scroll starts from it.
            view.degrees %= 360.0f;
            // Moves the image centre onto the thumbnail centre; both offsets are truncated to int.
            transform.withTranslate((int) (targetCenterX - scaleCenter.x), (int) (targetCenterY - scaleCenter.y));
            transform.withScale(view.scale, targetScale);
            int fromDegrees = (int) view.degrees;
            int toDegrees = (int) info.degrees;
            // Rotation ends before the rest of the animation: with animDuration 200 it lasts 400 /
            // 3 = 133 ms.
            int rotateDuration = view.animDuration * 2 / 3;
            transform.rotateScroller.startScroll(fromDegrees, 0, toDegrees - fromDegrees, 0, rotateDuration);
            RectF widgetRect = info.widgetRect;
            // Clipping applies only when the thumbnail's widget was smaller than its drawn image
            // in width or height.
            if (widgetRect.width() < targetRect.width() || widgetRect.height() < targetRect.height()) {
                float clipX = widgetRect.width() / targetRect.width();
                float clipY = widgetRect.height() / targetRect.height();
                // Ratios are capped at 1 so a dimension that fits is not clipped. A 100x100 widget
                // over a 200x100 target gives 0.5 and 1.0.
                float clipScaleX = clipX > 1.0f ? 1.0f : clipX;
                float clipScaleY = clipY > 1.0f ? 1.0f : clipY;
                ImageView.ScaleType scaleType = info.scaleType;
                // FIT_START and FIT_END get their own clip calculations; every other scale type
                // uses OtherClipCalculate.
                PhotoView.ClipCalculate clipCalculate = scaleType == ImageView.ScaleType.FIT_START
                        ? view.new StartClipCalculate()
                        : scaleType == ImageView.ScaleType.FIT_END
                        ? view.new EndClipCalculate()
                        : view.new OtherClipCalculate();
                // Clipping begins halfway through the animation, which is 100 ms for a 200 ms
                // duration.
                view.postDelayed(new ClipRunnable(view, clipScaleX, clipScaleY, clipCalculate), view.animDuration / 2);
            }
            view.completeCallback = completeCallback;
            transform.running = true;
            view.post(transform);
        }

        // Scheduled whether or not the view was initialized. It runs 20 ms after the default
        // animation duration.
        new Handler().postDelayed(finishRunnable, photoView.getDefaultAnimaDuring() + 20);
    }
}
