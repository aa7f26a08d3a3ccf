/*
 * A live wallpaper whose engine paints a screen-sized copy of the system wallpaper each time it
 * becomes visible, then asks the lock overlay to start a lock. The picture comes from an in-memory
 * bitmap if there is one, else from a PNG in the app's private files. If neither exists, it is
 * drawn fresh from WallpaperManager and saved to that file. After painting, the lock length is the
 * time left on lock_phone_to_time when that is positive and permission is granted; otherwise it is
 * LockTimeHelper's value. WindowAccessibilityService.sendLockTime drops lengths of zero or less.
 */
package com.zenrefen.tomatotimetracker.ui.windowtimeactivity;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.zenrefen.tomatotimetracker.App;
import com.zenrefen.tomatotimetracker.ui.CompanyCheckPermissionDialog2;
import com.zenrefen.tomatotimetracker.ui.settingsactivity.fragment.LockTimeHelper;

import app.util.PreferenceStore;
import util.DisplayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LiveWallpaperService extends WallpaperService {
    /**
     * Counted once per engine, across all engines created in this process.
     */
    public static int createCount;
    public static int destroyCount;

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    public final class WallpaperEngine extends Engine {
        public final String fileName = "timetr_wallpaper_225";
        /**
         * Holds the wallpaper for the engine's lifetime, so later visibility changes skip the file
         * and drawable work.
         */
        public Bitmap cachedBitmap;

        public WallpaperEngine() {
            super();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            createCount++;
        }

        @Override
        public void onDestroy() {
            destroyCount++;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                Canvas canvas = null;
                canvas = getSurfaceHolder().lockCanvas();
                if (canvas != null) {
                    Bitmap backBitmap = null;
                    try {
                        // Any exception while loading leaves backBitmap null, and the surface is
                        // filled black instead.
                        backBitmap = loadWallpaper();
                    } catch (Exception e) {
                        e.toString();
                    }
                    if (backBitmap != null) {
                        canvas.drawBitmap(backBitmap, 0, 0, new Paint());
                    } else {
                        canvas.drawColor(Color.BLACK);
                    }
                    getSurfaceHolder().unlockCanvasAndPost(canvas);
                }
            }

            // Changes to hidden stop here, so only becoming visible can start a lock.
            if (!visible) return;
            long lockUntil = PreferenceStore.tomatoPrefs.getLong("lock_phone_to_time", 0);
            // Milliseconds left until a saved lock end. The value is 0 or negative when none is
            // saved or the end has passed.
            long lockTime = lockUntil - System.currentTimeMillis();
            if (lockTime > 0 && new CompanyCheckPermissionDialog2(LiveWallpaperService.this).hasPermission()) {
                WindowAccessibilityService.sendLockTime(LiveWallpaperService.this, lockTime);
            } else {
                long timeToLock = LockTimeHelper.getLockTime();
                WindowAccessibilityService.sendLockTime(LiveWallpaperService.this, timeToLock);
            }
        }

        public Bitmap loadWallpaper() {
            if (cachedBitmap == null) {
                final File file = getFileStreamPath(fileName);
                // Once this file exists it is used instead of the current system wallpaper, since
                // nothing here rewrites or deletes it.
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap != null) {
                        cachedBitmap = bitmap;
                        return cachedBitmap;
                    }
                }

                final WallpaperManager manager = WallpaperManager.getInstance(App.context);
                Drawable drawable = manager.getDrawable();

                final Point screenSize = DisplayUtil.screenSize(App.context);
                int screenWidth = screenSize.x;
                int screenHeight = screenSize.y;
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                Bitmap bitmap = Bitmap.createBitmap(
                        screenWidth, screenHeight,
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, width, height);
                // 按比例放大至铺满屏幕，并居中
                float scale = Math.max(screenWidth * 1.0f / width,
                        screenHeight * 1.0f / height);
                final Matrix matrix = new Matrix();
                final float dx = (screenWidth - width) / 2.0f;
                final float dy = (screenHeight - height) / 2.0f;
                matrix.setTranslate(dx, dy);
                // The translate centers the drawable on the screen, and scaling about the screen
                // center keeps it centered. In the example dx is -180 and dy is 450; the picture
                // grows to 2340x2340 and 630 px is cut from each side.
                matrix.postScale(scale, scale, screenWidth / 2.0f, screenHeight / 2.0f);
                canvas.setMatrix(matrix);
                drawable.draw(canvas);
                cachedBitmap = bitmap;

                try (FileOutputStream out = App.context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                    // A failed write is ignored, and the bitmap is still served from memory.
                    cachedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException ignore) {
                }
            }
            return cachedBitmap;
        }
    }
}
