// Stand-in for MPAndroidChart's Legend (only its enabled flag and text style are used).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
