// Stand-in for MPAndroidChart's XAxis (adds where the labels are drawn).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        // This ignores setAxisMinimum and always pads by 0.5, unlike the library.
        axisMinimum = dataMin - 0.5f;
        axisMaximum = dataMax + 0.5f;
    }
}
