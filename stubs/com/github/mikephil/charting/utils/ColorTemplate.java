// Stand-in for MPAndroidChart's ColorTemplate (colour palettes).
package com.github.mikephil.charting.utils;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class ColorTemplate {
    /**
     * These five colours differ from MPAndroidChart's own VORDIPLOM palette.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(250, 200, 150), Color.rgb(150, 210, 240), Color.rgb(190, 230, 140),
            Color.rgb(240, 160, 190), Color.rgb(250, 240, 150)
    };

    public static List<Integer> createColors(int[] colors) {
        List<Integer> result = new ArrayList<>();
        for (int c : colors) {
            result.add(c);
        }
        return result;
    }
}
