/*
 * Contract shared by the glow and rubber-band overscroll styles: pull, draw, reset.
 */
package app.flip.effect;

import android.graphics.Canvas;

public interface OverscrollEffect {
    float onPull(float pull, float minSnap, float maxSnap);
    boolean draw(Canvas canvas);
    void reset();
}
