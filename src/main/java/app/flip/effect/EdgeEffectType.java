/*
 * Names the two overscroll styles, glow and rubber band.
 */
package app.flip.effect;

public enum EdgeEffectType {
    GLOW, RUBBER_BAND
}
