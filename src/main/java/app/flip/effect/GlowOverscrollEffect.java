/*
 * Overscroll effect that shows Android edge glows on a FlipView. onPull measures how far a pull
 * goes past the snap limits, feeds that amount to the left or right glow and pins the returned
 * position to the limit. draw paints whichever glows are still animating, with the canvas rotated
 * to match the flip axis. reset releases both glows and clears the tracked distance.
 */
package app.flip.effect;

import android.graphics.Canvas;

import androidx.core.widget.EdgeEffectCompat;

import com.zenrefen.library.FlipView;

public class GlowOverscrollEffect implements OverscrollEffect {
    public FlipView flipView;
    public EdgeEffectCompat leftEffect;
    public EdgeEffectCompat rightEffect;

    /**
     * Running sum of overscroll since the last reset; this class only adds to it and clears it.
     */
    public float overscrollDistance;

    public GlowOverscrollEffect(FlipView flipView) {
        this.flipView = flipView;
        leftEffect = new EdgeEffectCompat(flipView.getContext());
        rightEffect = new EdgeEffectCompat(flipView.getContext());
    }

    @Override
    public float onPull(float pull, float minSnap, float maxSnap) {
        float overscrollDelta;

        // A negative pull is measured against minSnap and any other pull against maxSnap. For
        // example, pull -30 with minSnap 0 gives a delta of -30, and the left glow receives 30
        // divided by the axis length.
        if (pull < 0) {
            overscrollDelta = pull - minSnap;
        } else {
            overscrollDelta = pull - maxSnap;
        }

        overscrollDistance += overscrollDelta;

        // The pull is passed to the edge effect as a fraction of the flip axis length.
        if (overscrollDelta > 0) {
            rightEffect.onPull(overscrollDelta / (!flipView.isFlippingVertically() ? flipView.getWidth() : flipView.getHeight()));
        } else if (overscrollDelta < 0) {
            leftEffect.onPull(-overscrollDelta / (!flipView.isFlippingVertically() ? flipView.getWidth() : flipView.getHeight()));
        }

        // The returned position is clamped to the limit on the pulled side, so the content stays
        // at that limit while the glow shows.
        if (pull < 0) {
            return minSnap;
        } else {
            return maxSnap;
        }
    }

    @Override
    public boolean draw(Canvas canvas) {
        boolean redraw = false;

        if (!leftEffect.isFinished()) {

            canvas.save();

            // An edge effect draws along the top of its own box, so the canvas is turned to place
            // that edge at the start of the flip axis: unrotated for vertical flips, or rotated
            // 270 degrees and shifted back for horizontal ones.
            if (flipView.isFlippingVertically()) {
                leftEffect.setSize(flipView.getWidth(), flipView.getHeight());
                canvas.rotate(0);
            } else {
                leftEffect.setSize(flipView.getHeight(), flipView.getWidth());
                canvas.rotate(270);
                canvas.translate(-flipView.getHeight(), 0);
            }

            // A glow that is still animating makes draw return true, telling the caller to draw
            // another frame.
            redraw |= leftEffect.draw(canvas);
            canvas.restore();
        }

        if (!rightEffect.isFinished()) {

            canvas.save();

            // A 180-degree turn plus a full-size shift puts the glow's top edge at the bottom. For
            // horizontal flips, a 90-degree turn puts it on the right.
            if (flipView.isFlippingVertically()) {
                rightEffect.setSize(flipView.getWidth(), flipView.getHeight());
                canvas.rotate(180);
                canvas.translate(-flipView.getWidth(), -flipView.getHeight());
            } else {
                rightEffect.setSize(flipView.getHeight(), flipView.getWidth());
                canvas.rotate(90);
                canvas.translate(0, -flipView.getWidth());
            }

            redraw |= rightEffect.draw(canvas);
            canvas.restore();
        }

        return redraw;
    }

    @Override
    public void reset() {
        leftEffect.onRelease();
        rightEffect.onRelease();
        overscrollDistance = 0;
    }
}
