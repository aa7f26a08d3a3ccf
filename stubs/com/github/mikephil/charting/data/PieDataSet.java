// Stand-in for MPAndroidChart's PieDataSet (slices, the gap between them and the pop-out of a picked slice).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {
    private float sliceSpace;
    private float selectionShift = Utils.convertDpToPixel(12f);

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    /**
     * Takes any value as given, unlike MPAndroidChart, which clamps the gap to 0..20 dp before
     * converting it to pixels.
     */
    public void setSliceSpace(float spaceDp) {
        sliceSpace = Utils.convertDpToPixel(spaceDp);
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float shiftDp) {
        selectionShift = Utils.convertDpToPixel(shiftDp);
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
