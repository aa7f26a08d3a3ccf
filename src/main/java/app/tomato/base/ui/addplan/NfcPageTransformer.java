/*
 * Shrinks pages by their distance from the centred one: position 0 keeps scale 1, 0.5 gives 0.925,
 * and ±1 or farther stays at 0.85.
 */
package app.tomato.base.ui.addplan;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks the NFC cards beside the current one.
 */
public class NfcPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        float scale = Math.max(0.85f, 1 - Math.abs(position) * 0.15f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
