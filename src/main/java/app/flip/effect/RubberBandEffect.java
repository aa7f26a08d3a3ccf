/*
 * Overscroll effect that moves content past the snap limits by a damped amount and draws nothing.
 * onPull adds the raw overscroll to a total, turns that total into a capped displacement and
 * returns the limit plus that displacement. reset clears both values.
 */
package app.flip.effect;

import android.graphics.Canvas;

public class RubberBandEffect implements OverscrollEffect {
    public float totalOffset;
    public float displacement;

    @Override
    public float onPull(float pull, float minSnap, float maxSnap) {

        final float offset;
        if (pull < minSnap) {
            // Subtracting the previous displacement turns the pull into an increment. For example,
            // pull 110 past maxSnap 100 with displacement 0 adds 10 to totalOffset.
            offset = pull - minSnap - displacement;
        } else {
            offset = pull - maxSnap - displacement;
        }

        totalOffset += offset;
        // Damp the accumulated offset and clamp it to 70 pixels either way.
        final float scale = Math.signum(totalOffset);
        // For example, a totalOffset of 10 gives 10^0.85, about 7.1; the cap of 70 is reached at a
        // total of about 148.
        displacement = (float) Math.pow(Math.abs(totalOffset), 0.85f) * scale;
        if (displacement < 0) {
            displacement = Math.max(-70, displacement);
        } else {
            displacement = Math.min(70, displacement);
        }

         if (displacement < 0) {
            return displacement + minSnap;
         } else {
            return displacement + maxSnap;
         }
    }
    
    @Override
    public void reset() {
        totalOffset = 0;
        displacement = 0;
    }

    @Override
    public boolean draw(Canvas canvas) {
        // Draws nothing, and returning false asks for no redraw.
        return false;
    }
}
